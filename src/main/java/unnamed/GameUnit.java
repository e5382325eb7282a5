package unnamed;

import java.lang.reflect.Array;

/**
 * A map entity with position, velocity, animation and attached sub-units; instances come from a
 * static free list through obtain() and go back through recycle().
 */
public class GameUnit
{
	public int velX, velY;
	public int speed;
	public int speedAux;
	/** 单位移动状态 */
	public int moveState;
	public byte lastDirection;
	public AnimationCursor animation;
	public byte[] stateBytes;
	
	public int[][] actionQueue;
	public byte matrixIndex;
	public byte tickCount;
	public byte hitCount;
	public byte cooldown;
	public int slotCount;
	public int flags;
	
	public int typeId;
	public int dataWord;
	public long lastTick;// 发送指令用
	public String label;
	public String subLabels[] = new String[3];
	public byte attrs[];
	
	public int facing;
	public int sideIndex;
	public int stepCount;
	public int posX, posY;
	public int targetX, targetY;
	public int startX, startY;
	public PathNode moveTarget;// 移动的路点
	short portraitIndex;
	public byte aiTimer;
	/** 单位链表结构 */
	public GameUnit owner, nextFree, childList;
	public ObjectList subUnits;
	public GameUnit targetUnit, overlayA, overlayB, overlayC, hoverUnit;
	public boolean waiting;
	public byte iconIndex = -1;
	public int hintX = 0, hintY = 0, hintW = 0, hintH = 0;
	public byte badge;
	public byte hpBarShown, mpBarShown;
	public byte hpAnimTick, mpAnimTick;

	/** 横向碰撞检测，返回位标志：8 阻挡，4 向上修正，2 向下修正 */
	private int probeHorizontal(byte moveDir) {
		int curX = posX >> 0;
		int curY = posY >> 0;
		int lowTileY = curY - 10 + 1 >> 4;
		int highTileY = curY >> 4;
		// The probed column is 5 pixels ahead of the centre in the move direction; a 10-pixel-tall
		// box spans rows from (y-9)>>4 to y>>4, e.g. y=40 covers rows 1..2.
		int tileX = curX + (moveDir == -1 ? -5 : 5) >> 4;
		int hitSide = 0;
		int ty = lowTileY;
		while (ty <= highTileY) {
			if ((byte) TileMapRenderer.getTileType(tileX, ty) != 0) {
				ty++;
				continue;
			}
			// Hit code 1 means the first blocking row is the lowest probed row, 16 means a later
			// row; only the first blocking tile is handled before the loop breaks.
			if (ty == lowTileY)
				hitSide = 1;
			else
				hitSide = 16;
			// The unit is snapped just outside the blocking tile on the side it came from;
			// direction 0 uses the flip bit of the animation to pick the side.
			if (moveDir != -1 && (moveDir != 0 || (animation.flags & 2) == 0))
				posX = TileMapRenderer.zoomLevel * tileX - 1 - 5 << 0;
			else
				posX = (tileX + 1) * TileMapRenderer.zoomLevel - -5 + 1 << 0;
			break;
		}
		int stopDir = 0;
		if (hitSide != 0) {
			stopDir = 8;
			// Result 8 means blocked; 12 adds bit 4 (slide up) and 10 adds bit 2 (slide down).
			// move() reads these bits to nudge the unit around corners.
			if ((hitSide & 1) == 0 && (hitSide & 0x10) != 0)
				stopDir = 12;
			else if ((hitSide & 0x10) == 0 && (hitSide & 1) != 0 && lowTileY != highTileY)
				stopDir = 10;
			else {
				// When the hit alone does not decide the slide, the tiles just above and below the
				// probed span are checked and the unit slides toward the passable one.
				byte lo = (byte) TileMapRenderer.getTileType(tileX, lowTileY - 1);
				highTileY++;
				byte hi = (byte) TileMapRenderer.getTileType(tileX, highTileY);
				if (lo != 0 && hi != 0)
					stopDir = (byte) TileMapRenderer.getTileType(curX >> 4, lowTileY - 1) == 0 ? 10 : 12;
				else if (lo != 0)
					stopDir = 12;
				else if (hi != 0)
					stopDir = 10;
			}
		}
		return stopDir;
	}

	/** 纵向碰撞检测，返回位标志同上 */
	private int probeVertical(int dir) {
		int curX = posX >> 0;
		int curY = posY >> 0;
		// The box is 10 pixels wide centred on posX; moving up probes the row 10 pixels above
		// posY, moving down probes posY's own row.
		int lowTileX = curX - 5 + 1 >> 4;
		int highTileX = curX + 5 >> 4;
		int tileY = curY + (dir == -1 ? -10 : 0) >> 4;
		int hitSide;
		int tx = lowTileX;
		while (true) {
			if (tx > highTileX) {
				hitSide = 0;
				break;
			}
			if ((byte) TileMapRenderer.getTileType(tx, tileY) != 0) {
				tx++;
				continue;
			}
			if (tx == lowTileX)
				hitSide = 1;
			else
				hitSide = 16;
			// Moving up places posY 10 pixels below the blocking row's bottom edge; moving down
			// places it one pixel above the row's top edge.
			if (dir == -1)
				posY = (tileY + 1 << 4) + 10 << 0;
			else
				posY = (tileY << 4) - 1 - 0 << 0;
			break;
		}
		int stopDir;
		if (hitSide != 0) {
			if ((hitSide & 1) == 0 && (hitSide & 0x10) != 0)
				stopDir = 12;
			else if ((hitSide & 0x10) == 0 && (hitSide & 1) != 0 && lowTileX != highTileX)
				stopDir = 10;
			else {
				lowTileX--;
				byte le = (byte) TileMapRenderer.getTileType(lowTileX, tileY);
				highTileX++;
				byte ri = (byte) TileMapRenderer.getTileType(highTileX, tileY);
				// With both side neighbours passable, the tie is broken by a lookup in the unit's
				// own row; otherwise the slide goes toward the open
				// side, or 8 (plain block) when neither is open.
				stopDir = le != 0 && ri != 0 ? ((byte) TileMapRenderer.getTileType(lowTileX - 1, curY >> 4) == 0 ? 10 : 12)
						: le != 0 ? 12 : ri != 0 ? 10 : 8;
			}
		} else
			stopDir = 0;
		return stopDir;
	}

	/**
	 * Eight action slots of ten ints each; queueAction cycles through them as a ring.
	 */
	public GameUnit() {
		int[] dims = {8, 10};
		actionQueue = (int[][]) Array.newInstance(int.class, dims);
	}

	/**
	 * Takes the pool head, or a new unit when the pool is empty, and clears the links, references
	 * and counters that recycle() leaves set. A new unit's nextFree is null, so reading it on the
	 * fresh path leaves the pool empty.
	 */
	public static final GameUnit obtain() {
		GameUnit u;
		if (sPool == null)
			u = new GameUnit();
		else {
			u = sPool;
		}
		sPool = u.nextFree;
		u.owner = null;
		u.nextFree = null;
		u.childList = null;
		u.label = null;
		u.flags = 0;
		u.stateBytes = null;
		u.targetUnit = null;
		u.subUnits = null;
		u.overlayA = null;
		u.overlayB = null;
		u.overlayC = null;
		u.hoverUnit = null;
		u.setPosition(0, 0);
		u.animation = null;
		u.hitCount = 0;
		u.cooldown = 0;
		return u;
	}

	/**
	 * Draws the text in black at the four one-pixel offsets, then in the text colour on top,
	 * giving a one-pixel outline.
	 */
	public static void drawOutlinedText(Painter g, int x, int y, String s, int textCol, int anchor) {
		g.setColor(0);
		g.drawTextAt(s, x + 1, y, anchor);
		g.drawTextAt(s, x - 1, y, anchor);
		g.drawTextAt(s, x, y + 1, anchor);
		g.drawTextAt(s, x, y - 1, anchor);
		g.setColor(textCol);
		g.drawTextAt(s, x, y, anchor);
	}

	/**
	 * Recycles the whole chain reached through childList first. The player unit is only unlinked
	 * and never pushed onto the pool, so obtain() can never hand it out again.
	 */
	public static final void recycle(GameUnit unit) {
		if (unit.childList != null)
			recycle(unit.childList);
		if (unit.targetUnit != null)
			unit.targetUnit = null;
		if (unit.subUnits != null)
			unit.subUnits = null;
		if (unit.overlayA != null)
			unit.overlayA = null;
		if (unit.overlayB != null)
			unit.overlayB = null;
		if (unit.overlayC != null)
			unit.overlayC = null;
		if (unit.hoverUnit != null)
			unit.hoverUnit = null;
		unit.releasePath();
		if (unit.hitCount != 0)
			unit.hitCount = 0;
		if (unit.cooldown != 0)
			unit.cooldown = 0;
		if (unit == Culler.player) {
			unit.owner = null;
			unit.nextFree = null;
			unit.childList = null;
		} else {
			unit.nextFree = sPool;
			sPool = unit;
		}
	}

	/**
	 * Like obtain()'s clearing, but it also empties subUnits, drops the path node and deactivates
	 * every action slot by zeroing its lifetime.
	 */
	public final void reset() {
		owner = null;
		nextFree = null;
		childList = null;
		label = null;
		flags = 0;
		stateBytes = null;
		targetUnit = null;
		if (subUnits != null) {
			subUnits.clear();
			subUnits = null;
		}
		overlayA = null;
		overlayB = null;
		overlayC = null;
		hoverUnit = null;
		setPosition(0, 0);
		animation = null;
		hitCount = 0;
		cooldown = 0;
		aiTimer = 0;
		releasePath();
		for (int i = -1; ++i < actionQueue.length; )
		{
			if (actionQueue[i][0] > 0)
				actionQueue[i][0] = 0;
		}
		matrixIndex = 0;
	}

	/**
	 * Bit 2 of flags marks the unit as alive for update(); clearing it elsewhere lets owners drop
	 * or recycle the unit.
	 */
	public final void setType(int type) {
		this.typeId = type;
		flags |= 2;
		SpriteCache cache = Culler.spriteCache;
		// Frames for a type are loaded on first use and shared through the sprite cache
		// afterwards.
		if (cache.frames[type] == null)
			cache.loadFrames(new int[]{type});
		if (animation == null)
			animation = new AnimationCursor();
		animation.sequence = Culler.spriteCache.frames[type];
	}

	/**
	 * Setting start and target to the same point means no path is pending and tryMoveTo sees the
	 * unit as having arrived.
	 */
	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
		targetX = x;
		targetY = y;
		startX = x;
		startY = y;
	}

	/**
	 * Starts the animation, then, only when bit 1 of settings is set and the animation is running,
	 * takes velocity from it. Each frame has five extra bytes: a mask, then dx, dy, speed and
	 * speedAux, each used only when its mask bit is set.
	 */
	public final void computeVelocity(int animType, int settings, int time) {
		byte[] old = stateBytes;
		animation.init(animType, time, old);
		if (animation.position == -1 || (settings & 1) <= 0)
			return;
		byte ex[] = animation.sequence.extraData;
		// Without per-frame data, only walk animations 3 and 4 move, at speed along moveState (0
		// left, 1 up, 2 right, 3 down).
		if (ex == null) {
			switch (animType) {
			case 3:
			case 4:
				switch (moveState) {
				case 0:
					velX = -speed;
					velY = 0;
					break;
				case 1:
					velX = 0;
					velY = -speed;
					break;
				case 2:
					velX = speed;
					velY = 0;
					break;
				case 3:
					velX = 0;
					velY = speed;
					break;
				}
				break;
			default:
				velX = velY = 0;
				break;
			}
		} else {
			int flag = ex[animation.position * 5];
			if ((flag & 0x01) != 0) {
				velX = ex[animation.position * 5 + 1] << 0;
				// Horizontal values are negated when animation flag 2 (mirror) is set; vertical
				// ones when flag 1 is set.
				if ((animation.flags & 2) != 0)
					velX = -velX;
			}
			if ((flag & 0x02) != 0) {
				velY = ex[animation.position * 5 + 2] << 0;
				if ((animation.flags & 1) != 0)
					velY = -velY;
			}
			if ((flag & 0x04) != 0) {
				speed = ex[animation.position * 5 + 3] << 0;
				if ((animation.flags & 2) != 0)
					speed = -speed;
			}
			if ((flag & 0x08) != 0) {
				speedAux = ex[animation.position * 5 + 4] << 0;
				if ((animation.flags & 1) != 0)
					speedAux = -speedAux;
			}
		}
	}

	/**
	 * Writes the next ring slot: 0 lifetime, 1-2 offset from the unit, 3 value shown, 4 counter, 5
	 * kind, 6 value, 7-8 per-kind deltas, 9 image choice. Unknown kinds keep the slot's old fields
	 * but still get act[9]=1.
	 */
	public final void queueAction(int x, int y, int counter, int type, int value) {
		int act[] = actionQueue[matrixIndex++];
		switch (type) {
		case 1:
			act[0] = 10;
			act[1] = -25;
			act[2] = y - 70;
			act[3] = x;
			act[4] = counter;
			act[5] = type;
			act[6] = value;
			// Counter 1 picks -6 for x at or below -1000 and -2 otherwise; any other counter gives
			// 1.
			act[7] = act[4] == 1 ? (x <= -1000 ? -6 : -2) : 1;
			act[8] = -9;
			break;
		case 2:
			act[0] = 10;
			act[1] = -20;
			act[2] = y - 40;
			act[3] = x;
			act[4] = counter;
			act[5] = type;
			act[6] = value;
			act[7] = act[4] == 1 ? 4 : -4;
			act[1] += act[4] == 1 ? -20 : 20;
			act[8] = -9;
			break;
		case 3:
			act[0] = 10;
			act[1] = -20;
			act[2] = y - 80;
			act[3] = x;
			act[4] = counter;
			act[5] = type;
			act[6] = value;
			act[7] = act[4] == 1 ? 4 : -4;
			act[1] += act[4] == 1 ? -20 : 20;
			act[8] = 9;
			break;
		case 4:
			act[0] = 10;
			act[1] = -30;
			act[2] = y - 70;
			act[3] = x;
			act[4] = counter;
			act[5] = type;
			act[6] = value;
			act[7] = act[4] == 1 ? -4 : 4;
			act[8] = -1;
			break;
		case 5:
			act[0] = 10;
			act[1] = -25;
			act[2] = y - 70;
			act[3] = x;
			act[4] = counter;
			act[5] = type;
			act[6] = value;
			act[7] = act[4] == 1 ? (x <= -1000 ? -6 : -2) : 1;
			act[8] = -9;
			break;
		case 6:
			act[0] = 10;
			act[1] = -25;
			act[2] = y - 70;
			act[3] = x;
			act[4] = counter;
			act[5] = type;
			act[6] = value;
			act[7] = act[4] == 1 ? (x <= -1000 ? -6 : -2) : 1;
			act[8] = 9;
			break;
		}
		act[9] = 1;
		// The index wraps after the increment, so a ninth action overwrites the oldest slot.
		if (matrixIndex >= actionQueue.length)
			matrixIndex = 0;
	}

	/**
	 * Reads type, label, position, speed and one packed byte. Bit 4 of flags splits speed and the
	 * packed byte into nibbles, and a further block of attributes follows.
	 */
	public final void loadFrom(PacketBuffer data, int bitmask) {
		int anim;
		flags |= bitmask;
		setType(data.readUnsignedByte());
		label = data.readString();
		posX = data.readShort() << 0;
		posY = data.readShort() << 0;
		speed = data.readByte();
		int wm = data.readUnsignedByte();
		attrs = new byte[33];
		if ((flags & 4) != 0) {
			// The low nibble of the speed byte goes to attribute 16, which drawName uses to pick
			// the name colour; the high nibble becomes the speed.
			PacketBuffer.writeByteAt(attrs, 16, speed >> 0 & 0xF);
			speed = speed >> 4 & 0xF;
			int min = wm >> 0 & 0xF;
			if (min == 6) {
				int mask = PacketBuffer.byteAt(attrs, 20) | 0x20;
				PacketBuffer.writeByteAt(attrs, 20, mask);
			} else if (min == 7) {
				int mask = PacketBuffer.byteAt(attrs, 20) | 0x2;
				PacketBuffer.writeByteAt(attrs, 20, mask);
			}
			wm = wm >> 4 & 0xF;
			sideIndex = typeId;
			parseLabel();
			PacketBuffer.writeByteAt(attrs, 13, wm);
			readLevel();
			PacketBuffer.writeByteAt(attrs, 0, data.readByte());
			setAttributes(data.readInt());
			if (MenuState.isLocked(this.lastTick))
				PacketBuffer.writeByteAt(attrs, 20, 16);
		}
		if ((flags & 0x10) != 0) {
			// Out-of-range values fall back to index 3.
			portraitIndex = (short) (wm >= 0xff || wm >= Culler.hintTexts.length ? 3 : wm);
			switch (data.readByte()) {
			case 3:
				flags &= ~0x10;
				flags |= 0x200;
				anim = 0;
				break;
			case 1:
				flags &= ~0x10;
				flags |= 0x80;
				anim = 0;
				break;
			case 4:
				flags &= ~0x10;
				flags |= 0x100;
				anim = 0;
				break;
			case 5:
				flags |= 0x40000;
				anim = speed;
				break;
			default:
				anim = 0;
			}
		} else
			anim = 0;
		// Any unit with flag 4 or 8 starts on animation 0 whatever the kind byte said.
		if ((flags & 0xC) != 0)
			anim = 0;
		computeVelocity(anim, 1, 0);
		if (anim == 12) {
			this.animation.frameCount = -1;
		} else if (anim == 0)
			setFacing(GameView.frameCount % 2 == 0);
		this.animation.updateDelta();
		setPosition(posX, posY);
		flags |= 2;
	}

	public void draw(Painter painter, int tx, int ty) {
		int dx = (this.posX >> 0) - tx;
		int dy = (this.posY >> 0) - ty;
		// Side 1 draws its markers 15 pixels lower.
		int bonus = this.sideIndex == 1 ? 15 : 0;
		if ((this.flags & 4) != 0 && this != Culler.player && this.level > 0 && GameView.peekAction() != 13)
			TileMapRenderer.drawTileRegion(painter, Culler.getImage(13), dx - 10, dy + (this.animation.deltaY - 23 + bonus), (this.level - 1) * 19 + 95, 0, 19, 18, 0);
		if (Board.phase == 1 && (Board.subPhase == 4 || Board.subPhase == 1) && this.hoverUnit != null)
			this.hoverUnit.animation.draw(painter, dx, dy, (byte[]) null);
		this.animation.draw(painter, dx, dy, this.stateBytes);
		int state = 0;
		if (this.typeId >= 0 && this.typeId <= 4)
			state = 10;
		// The name is raised by 30 plus an amount that depends on stateBytes[3]; with no
		// stateBytes the amount is 0.
		int discover = 30;
		if (!GameView.hasAction((byte) 13)) {
			if (this.label != null) {
				if (this.stateBytes == null || this.stateBytes[3] <= 1) {
					if (this.stateBytes == null)
						discover = 0;
				} else
					switch (this.stateBytes[3]) {
					case 2:
						discover += 20;
						break;
					case 3:
						discover += 35;
						break;
					case 4:
						discover += 35;
						break;
					case 5:
						discover += 40;
						break;
					case 6:
						discover += 30;
						break;
					case 7:
						discover += 25;
						break;
					case 8:
						discover += 40;
						break;
					case 9:
						discover += 28;
						break;
					default:
						discover += 30;
						break;
					}
				int offset;
				switch (this.typeId) {
				case 0:
					offset = state + 48;
					break;
				case 1:
					offset = state + 42;
					break;
				case 2:
					offset = state + 45;
					break;
				case 3:
					offset = state + 44;
					break;
				case 62:
				case 177:
					offset = state + 40;
					break;
				case 166:
					offset = state + 45;
					break;
				case 168:
					offset = state + 45;
					break;
				default:
					offset = -this.animation.deltaY - 10 + state;
					break;
				}
				// state is reused as the total lift of the name, so the sub-label and target
				// marker further down are placed relative to it.
				state = discover + offset + TextMetrics.hintCharHeight;
				drawName(painter, dx, dy - state);
			}
		} else if (Board.phase == 1) {
			if (this.label != null) {
				drawName(painter, dx, this.animation.deltaY + 10 + bonus + dy);
				if ((this.flags & 8) != 0 && hitCount > 0) {
					int wid = TextMetrics.hintFont.stringWidth(label) >> 1;
					TileMapRenderer.drawTileRegion(painter, Culler.getImage(0), dx + wid, dy + (this.animation.deltaY + 10 + bonus), (hitCount - 1) * 14, 0, 14, 20, 0);
				}
			}
		}
		if (subLabels != null) {
			if (subLabels[0] != null && !subLabels[0].equals("") && Culler.isOptionOn(8))
				state += TextMetrics.hintCharHeight;
			if (subLabels[1] != null && !subLabels[1].equals("") && Culler.isOptionOn(16))
				state += TextMetrics.hintCharHeight;
		}
		if (BattleUnit.attackTarget == this) {
			if (level == 0)
				BattleUnit.menuLeft.animation.draw(painter, dx, dy - state, (byte[]) null);
			else
				TileMapRenderer.drawTileRegion(painter, Culler.getImage(13), dx, dy - state, (level - 1) * 19 + 95, 0, 19, 18, 0);
		}
		// Buffs, team flag, target marker and bars are drawn for the battle's participants only
		// (Board.place sets aiTimer), not for the map's other units under the battle.
		if (GameView.hasAction((byte) 13) && this.aiTimer != 0) {
			if (this.subUnits != null) {
				int i = -1;
				for (; this.subUnits != null && ++i < this.subUnits.size; ) {
					GameUnit item = (GameUnit) this.subUnits.get(i);
					if (item != null) {
						int x = dx + (this.facing < 2 ? -30 : 20);
						int y = dy - 100 + i * 24;
						if (item.iconIndex >= 0)
							TileMapRenderer.drawTileRegion(painter, Culler.getImage(6), x, y, item.iconIndex % 4 * 24, item.iconIndex / 4 * 24, 24, 24, 0);
					}
				}
			}
			if ((this.flags & 4) != 0 && this.badge == 1) {
				int animDx = dx + (this.facing < 2 ? 40 : -40);
				int animDy = dy - 55;
				switch (GameView.frameCount % 10) {
				case 0:
				case 1:
				case 2:
					TileMapRenderer.drawTileRegion(painter, Culler.getImage(2), animDx, animDy, 520, 0, 26, 24, 0);
					break;
				case 3:
				case 4:
				case 5:
					TileMapRenderer.drawTileRegion(painter, Culler.getImage(2), animDx, animDy, 546, 0, 26, 24, 0);
					break;
				case 6:
				case 7:
					TileMapRenderer.drawTileRegion(painter, Culler.getImage(2), animDx, animDy, 572, 0, 26, 24, 0);
					break;
				case 8:
				case 9:
					TileMapRenderer.drawTileRegion(painter, Culler.getImage(2), animDx, animDy, 572, 0, 26, 24, 2);
					break;
				}
			}
			if (BattleUnit.navTarget == this && Board.phase == 1 && Board.subPhase == 4)
				BattleUnit.menuRight.animation.draw(painter, dx, this.animation.deltaY + bonus + dy + 10, (byte[]) null);
			if ((this.flags & 0x40) == 0) { // 血蓝条
				byte hp = PacketBuffer.byteAt(attrs, 2);
				byte mp = PacketBuffer.byteAt(attrs, 3);
				int barX = dx - 12;
				int barY = dy + 3;
				// The shown bar width moves to the new value only after five frames of difference;
				// during those frames the old width is drawn under the current one as a fading
				// trail.
				if (hpBarShown != hp) {
					if (++hpAnimTick >= 5) {
						hpAnimTick = 0;
						hpBarShown = (byte) hp;
					}
				}
				if (mpBarShown != mp) {
					if (++mpAnimTick >= 5) {
						mpAnimTick = 0;
						mpBarShown = (byte) mp;
					}
				}
				int c = painter.getPaintColor().toArgb();
				painter.setColor(4671303);
				painter.drawLine(barX, barY + 1, barX, barY + 4);
				painter.drawLine(barX + 25, barY + 1, barX + 25, barY + 4);
				painter.drawLine(barX + 1, barY, barX + 25, barY);
				painter.drawLine(barX + 1, barY + 4, barX + 25, barY + 4);
				painter.setColor(0);
				painter.fillRect(barX + 1, barY + 1, 24, 3);
				// hp and mp are used directly as pixel widths inside the 24-pixel bar, so values
				// above 24 draw outside the frame.
				if (hpAnimTick > 0 && hpAnimTick <= 5) {
					painter.setColor(8011050);
					painter.fillRect(barX + 1, barY + 1, hpBarShown, 1);
					painter.setColor(8007190);
					painter.fillRect(barX + 1, barY + 2, hpBarShown, 2);
				}
				painter.setColor(16744023);
				painter.fillRect(barX + 1, barY + 1, hp, 1);
				painter.setColor(16604975);
				painter.fillRect(barX + 1, barY + 2, hp, 2);
				int mpY = barY + 6;
				painter.setColor(4671303);
				painter.drawLine(barX, mpY + 1, barX, mpY + 4);
				painter.drawLine(barX + 25, mpY + 1, barX + 25, mpY + 4);
				painter.drawLine(barX + 1, mpY, barX + 25, mpY);
				painter.drawLine(barX + 1, mpY + 4, barX + 25, mpY + 4);
				painter.setColor(0);
				painter.fillRect(barX + 1, mpY + 1, 24, 3);
				if (mpAnimTick > 0 && mpAnimTick <= 5) {
					painter.setColor(2185338);
					painter.fillRect(barX + 1, mpY + 1, mpBarShown, 1);
					painter.setColor(806522);
					painter.fillRect(barX + 1, mpY + 2, mpBarShown, 2);
				}
				painter.setColor(4503551);
				painter.fillRect(barX + 1, mpY + 1, mp, 1);
				painter.setColor(1680893);
				painter.fillRect(barX + 1, mpY + 2, mp, 2);
				painter.setColor(c);
			}
		}
		GameUnit ani = this.childList;
		while (ani != null) {
			// Children with flag 0x400 playing animation 4 are drawn at a fixed screen corner
			// chosen by facing, not at the unit.
			if ((ani.flags & 0x400) != 0 && ani.animation.startOffset == 4) {
				switch (this.facing) {
				case 0:
				case 1:
					ani.animation.draw(painter, GameView.screenWidth / 2 > 300 ? 30 - TileMapRenderer.cameraX : -150 - TileMapRenderer.cameraX, 30 - TileMapRenderer.cameraY, (byte[]) null);
					break;
				case 2:
				case 3:
					ani.animation.draw(painter, GameView.screenWidth / 2 > 300 ? GameView.screenWidth - 300 - TileMapRenderer.cameraX : GameView.screenWidth + 150 - TileMapRenderer.cameraX, 30 - TileMapRenderer.cameraY, (byte[]) null);
					break;
				}
			} else
				ani.animation.draw(painter, dx, dy, (byte[]) null);
			ani = ani.childList;
		}
		if (this.targetUnit != null)
			this.targetUnit.animation.draw(painter, dx, dy, (byte[]) null);
		if (this.overlayB != null)
			this.overlayB.animation.draw(painter, dx, dy, (byte[]) null);
		if (this.overlayA != null)
			this.overlayA.animation.draw(painter, dx, dy, (byte[]) null);
		if (this.overlayC != null)
			this.overlayC.animation.draw(painter, dx, dy, (byte[]) null);
		if (GameView.hasAction((byte) 13)) {
			// 绘制用于动画的数字
			painter.setColor(0xff0000);
			for (int i = 0; i < actionQueue.length; i++) {
				if (actionQueue[i][6] > 0 && actionQueue[i][6] != 99 && actionQueue[i][0] > 0) {
					int combo = actionQueue[i][3];
					if (actionQueue[i][5] == 5) {
						painter.drawTextAt("MISS", actionQueue[i][1] + dx, actionQueue[i][2] + dy + 10, 0);
						painter.drawTextAt("MISS", actionQueue[i][1] + dx + 1, actionQueue[i][2] + dy + 10, 0);
						continue;
					}
					Board.drawEffect(painter, actionQueue[i][9] == 1 ? Culler.getImage(1) : Board.defaultFrame, combo, dx + actionQueue[i][1], dy + actionQueue[i][2], actionQueue[i][5], actionQueue[i][9]);
				}
			}
		}
		if (!Board.tilesHidden) {
			TileMapRenderer.drawOverlay(painter, this.posX >> TileMapRenderer.zoomShift, this.posY >> TileMapRenderer.zoomShift);
			TileMapRenderer.drawOverlay(painter, (this.posX >> TileMapRenderer.zoomShift) + 1, this.posY >> TileMapRenderer.zoomShift);
			TileMapRenderer.drawOverlay(painter, (this.posX >> TileMapRenderer.zoomShift) - 1, this.posY >> TileMapRenderer.zoomShift);
			if (this.stateBytes != null && this.stateBytes[3] > 1) {
				TileMapRenderer.drawOverlay(painter, (this.posX >> TileMapRenderer.zoomShift) + 2, this.posY >> TileMapRenderer.zoomShift);
				TileMapRenderer.drawOverlay(painter, (this.posX >> TileMapRenderer.zoomShift) - 2, this.posY >> TileMapRenderer.zoomShift);
			}
		}
		// A wrapped hint bubble is shown over type 19 while the player's attribute 0 is at most 1;
		// its rectangle is stored in hint* fields for hit testing.
		if (Culler.player.attrs[0] <= 1 && this.typeId == 19)
		{
			String[] lines = Element2.wrapText("请拖拽屏幕，过来点我。", 160, TextMetrics.hintFont);
			int offsetY = this.animation.deltaY - 10 - lines.length * TextMetrics.hintCharHeight - 2;
			int offsetX;
			// In the right quarter of the screen the bubble shifts 75 pixels further left so it
			// stays on screen.
			if (dx >= GameView.screenWidth * 3 / 4)
				offsetX = -45 - 75;
			else
				offsetX = -45;
			if (dy <= GameView.screenHeight * 2 / 5)
				offsetY += 20;
			dy -= 30;
			painter.setColor(0);

			hintX = dx + offsetX - 1;
			hintY = dy + offsetY - 1;
			hintW = 162;
			hintH = lines.length * TextMetrics.hintCharHeight + 4;

			if (Culler.hintBlinkDisabled)
				painter.setColor(0);
			else if (GameView.frameCount % 4 == 0)
				painter.setColor(0xFFFF00);
			else
				painter.setColor(0xFF0000);
			painter.fillRoundRect(dx + offsetX - 1, dy + offsetY - 1, 162, lines.length * TextMetrics.hintCharHeight + 4, 3, 3);
			painter.setColor(-1);
			painter.drawRoundRect(dx + offsetX, dy + offsetY, 161, lines.length * TextMetrics.hintCharHeight + 3, 2, 2);
			int i = -1;
			for (; ++i < lines.length; )
			{
				painter.setColor(0x554433);
				painter.drawTextAt(lines[i], dx + offsetX + 2, dy + offsetY + TextMetrics.hintCharHeight * i + 2, 20);
			}
			if (GameView.frameCount % 5 != 0)
			{
				painter.setColor(Palette.glow);
				for (i = 0; i < 10; i++)
					painter.drawRect(dx + offsetX - 1 - i, dy + offsetY - i, i * 2 + 162, lines.length * TextMetrics.hintCharHeight + 4 + i * 2);
			}
		}
	}

	private void drawName(Painter painter, int x, int y) {
		if (this.label.length() > 0) {
			Culler.textBuffer.setLength(0);
			// Units with flag 4 are named only when within 256 pixels of the player, or when
			// action 13 is on.
			if ((flags & 4) == 0 || AutoPlayer.collidesWithin(Culler.player, this, 256, 256, 256, 256) || GameView.hasAction((byte) 13)) {
				int textCol;
				if ((flags & 0x10) != 0 && (flags & 4) == 0) {
					textCol = -1;
					Culler.textBuffer.append(label);
				} else if ((flags & 4) != 0) {
					textCol = PacketBuffer.byteAt(attrs, 16) == 3 ? 16603995 : 
						PacketBuffer.byteAt(attrs, 16) == 1 ? 2936739 : 
						PacketBuffer.byteAt(attrs, 16) == 2 ? -1 : 
						PacketBuffer.byteAt(attrs, 16) == 4 ? 16761897 : PacketBuffer.byteAt(attrs, 16) == 5 ? 14377961 : -1;
					if (subLabels != null && !GameView.hasAction((byte) 13)) {
						if (subLabels[2] != null)
							Culler.textBuffer.append(subLabels[2]);
						if (subLabels[1] != null)
							Culler.textBuffer.append(subLabels[1]);
					} else
						Culler.textBuffer.append(label);
				} else if (this == Culler.player) {
					textCol = PacketBuffer.byteAt(attrs, 16) == 3 ? 16603995 : 
						PacketBuffer.byteAt(attrs, 16) == 1 ? 2936739 : 
						PacketBuffer.byteAt(attrs, 16) == 2 ? -1 : 
						PacketBuffer.byteAt(attrs, 16) == 4 ? 16761897 : PacketBuffer.byteAt(attrs, 16) == 5 ? 14377961 : -1;
					if (subLabels != null) {
						if (subLabels[2] != null)
							Culler.textBuffer.append(subLabels[2]);
						if (subLabels[1] != null)
							Culler.textBuffer.append(subLabels[1]);
					} else
						Culler.textBuffer.append(label);
				} else if ((flags & 0x100) != 0) {
					textCol = 14377961;
					Culler.textBuffer.append(label);
				} else if ((flags & 0x10000) != 0) {
					textCol = -1;
					Culler.textBuffer.append(label);
				} else {
					textCol = 16603995;
					Culler.textBuffer.append(label);
				}
				String s = Culler.textBuffer.toString();
				int textX = x - (TextMetrics.hintFont.stringWidth(s) >> 1);
				if ((flags & 0x80) != 0)
					textCol = -1;
				if ((flags & 0x10) != 0 && Culler.getImage(0) != null) {
					// A short attribute array skips the badge and draws the outlined name at once.
					if (attrs == null || attrs.length < 6) {
						drawOutlinedText(painter, textX, y, s, textCol, 20);
						return;
					}
					textX = x - 27;
					switch (PacketBuffer.byteAt(attrs, 5)) {
					case 1:
						if (GameView.frameCount % 300 < 280)
							TileMapRenderer.drawTileRegion(painter, Culler.getImage(0), textX, y - 20, 170, 0, 55, 20, 0);
						textX += 15;
						break;
					case 2:
						if (GameView.frameCount % 300 < 280)
							TileMapRenderer.drawTileRegion(painter, Culler.getImage(0), textX, y - 20, 280, 0, 55, 20, 0);
						textX += 15;
						break;
					case 3:
						if (GameView.frameCount % 300 < 280)
							TileMapRenderer.drawTileRegion(painter, Culler.getImage(0), textX, y - 20, 225, 0, 55, 20, 0);
						textX += 15;
						break;
					}
				}
				// Other units and action 13 draw the plain name; players with sub-labels draw them
				// stacked, each behind its own option bit.
				if ((flags & 4) == 0 && this != Culler.player || GameView.hasAction((byte) 13)) {
					if ((flags & 0x190) != 0) {
						int cx = x - (TextMetrics.hintFont.stringWidth(s) >> 1);
						int c = painter.getColor();
						painter.setColor(0);
						painter.drawTextAt(s, cx + 1, y + 1, 20);
						painter.setColor(textCol);
						painter.drawTextAt(s, cx, y, 20);
						painter.setColor(c);
					} else if (Culler.isOptionOn(2) || GameView.peekAction() == 13) {
						int c = painter.getColor();
						if (GameView.hasAction((byte) 13)) {
							painter.setColor(0);
							painter.drawTextAt(s, textX + 1, y + 1, 20);
						}
						painter.setColor(textCol);
						painter.drawTextAt(s, textX, y, 20);
						painter.setColor(c);
					}
				} else if (subLabels != null) {
					if (Culler.isOptionOn(8) && subLabels[0] != null && !subLabels[0].equals("")) {
						if (subLabels[1] != null && !subLabels[1].equals("")) {
							if (Culler.isOptionOn(16))
								drawOutlinedText(painter, x, y - TextMetrics.hintCharHeight, subLabels[0], textCol, 33);
							else
								drawOutlinedText(painter, x, y, subLabels[0], textCol, 33);
						} else
							drawOutlinedText(painter, x, y, subLabels[0], textCol, 33);
					}
					if (Culler.isOptionOn(16) && subLabels[1] != null && !subLabels[1].equals("")) {
						int subCol = (PacketBuffer.byteAt(attrs, 20) & 0x20) != 0 ? 16603995 : -1;
						drawOutlinedText(painter, x, y - TextMetrics.hintCharHeight, subLabels[1], subCol, 17);
					}
					if (Culler.isOptionOn(4) && subLabels[2] != null)
						drawOutlinedText(painter, x, y, subLabels[2], textCol, 17);
				}
			}
		}
	}

	private void setSecondState(int wm) {
		if (this.stateBytes != null) {
			this.stateBytes[1] = (byte) wm;
			this.computeVelocity(this.animation.startOffset, 0, 0);
		}
	}

	private void setFirstState(int nf) {
		if (this.stateBytes != null) {
			this.stateBytes[0] = (byte) nf;
			this.computeVelocity(this.animation.startOffset, 0, 0);
		}
	}

	/**
	 * Action 8: units under the cursor follow their path while others return to their start.
	 * Action 13: units other than type 61 switch to animation 5 once the current animation ends.
	 */
	private void updateMove() {
		switch (GameView.peekAction()) {
		case 8:
			if (Culler.isOnScreen(TileMapRenderer.cameraX, TileMapRenderer.cameraY, this)) {
				switch (animation.startOffset) {
				case 0:
				case 1:
					if (posX != startX || posY != startY) {
						Culler.removeFromBoard(this);
						updateMoveState();
					}
					break;
				case 3:
				case 4:
					if (tryMoveTo(this)) {
						if (moveState == 1)
							computeVelocity(1, 1, 0);
						else
							computeVelocity(0, 1, 0);
					}
					break;
				case 12:
					break;
				default:
					if ((animation.flags & 8) != 0)
						computeVelocity(0, 1, 0);
					break;
				}
			} else {
				this.setPosition(startX, startY);
				this.releasePath();
			}
			this.move(false, this.targetX, this.targetY);
			break;
		case 13:
			if (typeId != 61 && animation.startOffset != 5 && (animation.flags & 8) != 0)
				computeVelocity(5, 0, 0);
			break;
		}
	}

	/**
	 * Vertical moves win over horizontal ones when the target is above. lastDirection remembers up
	 * or down so sideways walking keeps the matching facing animation.
	 */
	private void updateMoveState() {
		if (this.targetY < this.posY) {
			if (this.moveState != 1
					|| this.animation.startOffset != 4) {
				this.moveState = 1;
				this.lastDirection = 1;
				this.computeVelocity(4, 1, 0);
			}
		} else if (this.targetX > this.posX) {
			if (this.moveState != 2
					|| (this.lastDirection == 0 && this.animation.startOffset != 3)
					|| (this.lastDirection == 1 && this.animation.startOffset != 4)) {
				this.moveState = 2;
				this.setFacing(true);
				this.computeVelocity(this.lastDirection == 1 ? 4 : 3, 1, 0);
			}
		} else if (this.targetX < this.posX) {
			if (this.moveState != 0
					|| (this.lastDirection == 0 && this.animation.startOffset != 3)
					|| (this.lastDirection == 1 && this.animation.startOffset != 4)) {
				this.moveState = 0;
				this.setFacing(false);
				this.computeVelocity(this.lastDirection == 1 ? 4 : 3, 1, 0);
			}
		} else if (this.targetY > this.posY) {
			if (this.moveState != 3
					|| this.animation.startOffset != 3) {
				this.moveState = 3;
				this.lastDirection = 0;
				this.computeVelocity(3, 1, 0);
			}
		}
	}

	/**
	 * Mirrors the animation only when the flip state really changes, then negates velX so motion
	 * keeps matching the sprite.
	 */
	public final void setFacing(boolean flip) {
		AnimationCursor anim = this.animation;
		int changed;
		if ((anim.flags & 2) != 0 == flip) {
			changed = 0;
		} else {
			if (flip)
				anim.flags |= 2;
			else
				anim.flags &= ~2;
			anim.render(0, anim.coords);
			changed = 1;
		}
		if (changed != 0)
			velX = -velX;
	}

	/**
	 * With wall checks, the velocity is split into steps of at most 16 pixels so no tile is
	 * skipped. For example velX=40 gives 3 steps of 13, and the leftover 1 pixel is dropped.
	 */
	public final void move(boolean checkWalls, int limitX, int limitY) {
		if (checkWalls && (velX != 0 || velY != 0)) {
			int steps = Math.max(Math.abs(velX >> 0) >> 4, Math.abs(velY >> 0) >> 4) + 1;
			int stepX = velX / steps;
			int stepY = velY / steps;
			int n = -1;
			while (++n < steps) {
				if (velX != 0) {
					this.posX += stepX;
					int hit = probeHorizontal(moveState == 2 ? (byte) 1 : (byte) -1);
					if ((hit & 8) != 0) {
						if ((hit & 4) != 0) {
							// On a corner hit the unit slides sideways by the step size and is
							// then re-snapped on the other axis.
							this.posY += -Math.abs(stepX);
							probeVertical(-1);
						} else if ((hit & 2) != 0) {
							this.posY += Math.abs(stepX);
							probeVertical(1);
						}
					}
				}
				if (velY != 0) {
					this.posY += stepY;
					int hit = probeVertical(moveState == 1 ? -1 : 1);
					if ((hit & 8) != 0) {
						if ((hit & 4) != 0) {
							this.posX += -Math.abs(stepY);
							probeHorizontal((byte) -1);
						} else if ((hit & 2) != 0) {
							this.posX += Math.abs(stepY);
							probeHorizontal((byte) 1);
						}
					}
				}
			}
		} else {
			this.posX += velX;
			this.posY += velY;
			// Without wall checks, the position is clamped so it does not pass the limit along the
			// move direction; -1 in either limit turns clamping off.
			if (limitX != -1 && limitY != -1) {
				switch (moveState) {
				case 0:
					if (this.posX < limitX)
						this.posX = limitX;
					break;
				case 1:
					if (this.posY < limitY)
						this.posY = limitY;
					break;
				case 2:
					if (this.posX > limitX)
						this.posX = limitX;
					break;
				case 3:
					if (this.posY > limitY)
						this.posY = limitY;
					break;
				}
			}
		}
	}

	/**
	 * Splits label on backticks. subLabels takes every part after the first, and label becomes the
	 * last part. With no backtick there is only one part: subLabels is null and label stays whole.
	 */
	public final void parseLabel() {
		ObjectList data = new ObjectList();
		int fromIndex = 0;
		int index = label.indexOf("`");
		while (index < label.length() && index != -1) {
			data.add(label.substring(fromIndex, index));
			index = index + "`".length();
			fromIndex = index;
			index = label.indexOf("`", fromIndex);
		}
		data.add(label.substring(fromIndex, label.length()));
		if (data.size == 1) {
			subLabels = null;
			return;
		}
		subLabels = new String[data.size - 1];
		int i = 0;
		while (++i < data.size)
		{
			subLabels[i - 1] = (String) data.get(i);
		}
		i = subLabels.length - 1;
		label = subLabels[i <= 0?0:i];
	}

	/**
	 * Packed nibbles: bits 0-3 state 0, 4-7 state 1, 8-11 state 2, 12-15 state 3 (0 becomes 1),
	 * 16-19 a transform that swaps type, 20-23 state 4. Each change restarts the current
	 * animation.
	 */
	public final void setAttributes(int wl) {
		this.dataWord = wl;
		if (stateBytes == null) {
			stateBytes = new byte[5];
			int i = -1;
			while (++i < stateBytes.length - 2)
				stateBytes[i] = 1;
			stateBytes[3] = 1;
			stateBytes[4] = 0;
		}
		setFirstState(wl >> 0 & 0xF);
		setSecondState(wl >> 4 & 0xF);
		int val = wl >> 8 & 0xF;
		if (stateBytes != null) {
			stateBytes[2] = (byte) val;
			computeVelocity(this.animation.startOffset, 0, 0);
		}
		val = wl >> 12 & 0xF;
		if (stateBytes != null) {
			if (val == 0)
				val = 1;
			stateBytes[3] = (byte) val;
			computeVelocity(this.animation.startOffset, 0, 0);
		}
		val = wl >> 16 & 0xF;
		if (stateBytes != null) {
			if (val > 0) {
				setSecondState(1);
				// A transform value v keeps its first state as v, or v-5 when v>5. The new type is
				// picked by sideIndex, which must be 0 to 3.
				setFirstState(val > 5 ? val - 5 : val);
				int type = sideIndex;
				setType(new short[] { 166, 177, 62, 168 }[type]);
			} else if (val == 0 && typeId >= 4)
				setType(sideIndex);
		}

		val = wl >> 20 & 0xF;
		if (stateBytes != null) {
			stateBytes[4] = (byte) val;
			computeVelocity(this.animation.startOffset, 0, 0);
		}
	}

	public final void teleport(int nx, int ny) {
		this.posX = nx;
		this.posY = ny;
	}

	/**
	 * Advances at most speed pixels along a Bresenham line toward the point, stopping at the end
	 * point.
	 */
	public final void moveTowards(int nx, int ny, int speed) {
		int sx = posX >> 0;
		int sy = posY >> 0;
		int ex = (nx >> 0) - sx;
		int ey = (ny >> 0) - sy;
		int dx1;
		if (ex >= 0) {
			dx1 = 1;
		} else {
			dx1 = -1;
			ex = -ex;
		}
		int dy1;
		if (ey >= 0) {
			dy1 = 1;
		} else {
			dy1 = -1;
			ey = -ey;
		}
		int dx2 = ex << 1;
		int dy2 = ey << 1;
		// Bresenham 直线逐像素推进，最多 speed 步
		if (ex > ey) {
			int step = 0;
			int err = dy2 - ex;
			while (step < ex) {
				if (speed <= 0)
					break;
				speed--;
				step++;
				if (err >= 0) {
					err -= dx2;
					sy += dy1;
				}
				err += dy2;
				sx += dx1;
			}
		} else {
			int step = 0;
			int err = dx2 - ey;
			while (step < ey) {
				if (speed <= 0)
					break;
				speed--;
				step++;
				if (err >= 0) {
					err -= dy2;
					sx += dx1;
				}
				err += dx2;
				sy += dy1;
			}
		}
		this.posX = sx << 0;
		this.posY = sy << 0;
	}

	public final void setTarget(GameUnit a) {
		if (a != null)
			targetUnit = a;
	}

	public void update() {
		// Only units with alive flag 2 update. The first matching kind bit decides the behaviour,
		// and some kinds clear flag 2 when their animation ends.
		if ((flags & 2) != 0) {
			if ((flags & 0x1000C) != 0) {
				updateMove();
				updateChildren();
				if (subUnits != null && subUnits.size > 0) {
					int i = -1;
					while (++i < subUnits.size)
						((GameUnit) subUnits.get(i)).update();
				}
				if (overlayA != null) {
					overlayA.update();
					if ((this.overlayA.flags & 2) == 0)
						overlayA = null;
				}
				if (targetUnit != null) {
					targetUnit.update();
					if ((targetUnit.flags & 2) == 0)
						targetUnit = null;
				}
				if (overlayB != null) {
					overlayB.update();
					if ((overlayB.flags & 2) == 0)
						overlayB = null;
				}
				if (overlayC != null) {
					overlayC.update();
					if ((overlayC.flags & 2) == 0)
						overlayC = null;
				}
				if (hoverUnit != null) {
					hoverUnit.update();
					if ((hoverUnit.flags & 2) == 0)
						hoverUnit = null;
				}
				if (this.typeId == 61 && (this.animation.flags & 8) != 0 && this.animation.startOffset == 0) {
					this.animation.init(1, 0, (byte[]) null);
				}
			}
			else if ((flags & 0x400) != 0) {
				if ((this.animation.flags & 0x40) == 0) {
					if ((this.animation.flags & 8) != 0)
						flags = flags & ~2;
				} else if (this.animation.isFinished()) {
					flags = flags & ~2;
					this.animation.flags = this.animation.flags & ~0x40;
					this.animation.maxLoops = 0;
					this.animation.loops = 0;
				}
			} else if ((flags & 0x800) != 0) {
				if ((this.animation.flags & 8) != 0) {
					flags = flags & ~2;
				}
			} else if ((flags & 0x80) != 0) {
				byte playerState = PacketBuffer.byteAt(Culler.player.attrs, 15);
				if (AutoPlayer.collides(Culler.player, this) && playerState != 1
						&& (Culler.player.planIndex == -1 || Culler.player.isAtPlanTarget())) {
					CommandWriter.sendId(lastTick);
					flags &= ~2;
					Culler.player.beginMove();
					GameView.clearActions();
					GameView.pushAction((byte) 7, 112);
					Culler.clearState();
					TileMapRenderer.selection = null;
				}
			} else if ((flags & 0x200) != 0) {
				if (!AutoPlayer.collides(Culler.player, this)) {
					// Bit 0x20000 latches the contact so the command is sent once per touch and
					// re-armed when contact ends.
					if ((flags & 0x20000) != 0)
						flags &= ~0x20000;
				} else if ((flags & 0x20000) == 0) {
					CommandWriter.sendId(lastTick);
					flags |= 0x20000;
				}
			} else if ((flags & 0x4000) != 0) {
				if ((this.animation.flags & 8) != 0) {
					flags = flags & ~2;
				}
			} else if ((flags & 0x2000) != 0) {
				if ((this.animation.flags & 0x10) != 0
						&& (this.animation.flags & 8) != 0) {
					flags = flags & ~2;
				}
			} else if ((flags & 0x8000) != 0) {
				if ((this.animation.flags & 8) != 0) {
					flags = flags & ~2;
				}
			} else if ((flags & 0x10) != 0) {
				if (this.cooldown == 1) {
					if (!AutoPlayer.collides(this, Culler.player)) {
						BattleUnit player = Culler.player;
						cooldown = 0;
						player.cooldown = 0;
						BattleUnit.attackTarget = Culler.player;
					}
				}
			} else if ((flags & 0x100) != 0) {
				updateMove();
			}
			// Kinds 0x10 and 0x1000 do not advance their animation unless flag 0x40000 is also
			// set.
			if ((flags & 0x1010) == 0
					|| (flags & 0x40000) != 0) {
				this.animation.step();
			}
		}
	}

	/**
	 * A new path is searched only when the destination tile differs from the stored one. The
	 * target becomes the path node's tile at offset (8,12) inside its 16-pixel tile.
	 */
	public final void setDestination(int nx, int ny) {
		int sx = (startX >> 0) >> 4;
		int sy = (startY >> 0) >> 4;
		int ox = (nx >> 0) >> 4;
		int oy = (ny >> 0) >> 4;
		if (ox != sx || oy != sy) {
			startX = nx;
			startY = ny;
			releasePath();
			PathFinder.findPath(this);
			if (moveTarget != null) {
				targetX = (moveTarget.x << 4) + 8 << 0;
				targetY = (moveTarget.y << 4) + 12 << 0;
			}
		}
	}

	public final void setOverlay(GameUnit a) {
		if (a != null)
			overlayB = a;
	}

	public final void updateChildren() {
		GameUnit self = this;
		GameUnit u = this.childList;
		for (; u != null; u = u.childList) {
			// While waiting, stepCount counts down once per child instead of updating it.
			if (waiting) {
				if (stepCount-- <= 0)
					waiting = false;
			} else {
				u.update();
				// 移除被回收的同组单位
				if ((u.flags & 2) == 0) {
					self.childList = u.childList;
					u.childList = null;
					recycle(u);
					u = self;
				} else
					self = u;
			}
		}
	}

	public final void releasePath() {
		if (moveTarget != null) {
			PathFinder.releaseNode(moveTarget);
			moveTarget = null;
		}
	}

	/**
	 * A hit test of the given rectangle against the animation's bounds, widened by margin on every
	 * side.
	 */
	public final boolean isInside(int nx, int ny, int width, int height, int offset, int margin) {
		int relX = nx - posX >> 0;
		int relY = ny - posY >> 0;
		int[] arr = animation.coords;
		if (relX + offset <= arr[2] + margin && relY + 0 <= arr[3] + margin)
			if (relX + width >= arr[0] - margin && relY + height >= arr[1] - margin)
				return true;
		return false;
	}

	/**
	 * Returns true when there is no path or the unit is back at its start; otherwise it steers and
	 * returns false.
	 */
	public final boolean tryMoveTo(GameUnit host) {
		if (moveTarget == null)
			return true;
		if (host.posX == targetX && host.posY == targetY) {
			if (host.posX == startX && host.posY == startY) {
				PathFinder.releaseNode(moveTarget);
				moveTarget = null;
				return true;
			}
			Culler.removeFromBoard(this);
			updateMoveState();
		} else {
			updateMoveState();
		}
		return false;
	}

	/**
	 * Switches to type 61 and empties hp and mp so the bars show zero.
	 */
	public final void becomeCorpse() {
		setType(61);
		computeVelocity(0, 0, 16);
		PacketBuffer.writeByteAt(attrs, 2, 0);
		PacketBuffer.writeByteAt(attrs, 3, 0);
		if (subUnits != null && subUnits.size > 0)
			subUnits.clear();
		if (overlayA != null)
			overlayA = null;
	}

	public final void readLevel() {
		level = (byte) PacketBuffer.byteAt(attrs, 13);
	}

	static GameUnit sPool; // 单位对象的链表
	private byte level;

}
