/*
 * Skill, item and menu shortcut slots held in three static BattleUnit arrays: cells, paged in
 * blocks of seven by pageIndex; slotsB, used instead of cells when Board.mode is not 0; and
 * slotsA, the menu entries. readSlots and initMenuSlots fill slots through assignSlotEntry and
 * setEntry, while useSlots calls activate on the visible slots to read keys and touches and run
 * the chosen skill, item or menu command. drawPanel and drawSlots render the bars, and the
 * cooldown methods set, tick and clear per-slot turn counters that both block use and size the
 * drawn gauge.
 */
package unnamed;

import xc.yi.XiyouActivity;

public final class SkillSlot {

	/**
	 * Side used by the hit tests and highlight boxes; only the constructor changes it, to 25 when
	 * the screen is 320 wide.
	 */
	public static byte slotSize = 60;

	/**
	 * While set, activate counts flashTimer up to 60 and then clears this flag; flashTimer itself
	 * is not reset here.
	 */
	public boolean flashing;

	/**
	 * Gauge pixels per remaining cooldown turn, chosen by applyCooldown from the starting turn
	 * count.
	 */
	private byte cooldownFactor;
	public int posX;
	public int posY;
	public short iconId;
	public short menuAction;
	public boolean active;
	public byte slotNumber;
	/**
	 * Remaining turns; while above 0 a held key or touch only shows a message, and drawIcon draws
	 * the gauge.
	 */
	private short cooldown;
	/**
	 * -1 for an empty slot, 0 for a skill, 1 for an item and 2 for a menu entry; activate and
	 * drawIcon switch on it.
	 */
	public byte kind;
	int selectedIndex;
	/**
	 * Passed to Board.useSkill or Board.useItem by activate, and matched by applyCooldown for
	 * skills.
	 */
	public int skillId;
	public boolean pendingUse;
	public short flashTimer;
	/**
	 * Selects which block of seven cells is shown, used and ticked: the block starts at pageIndex
	 * * 7.
	 */
	public static byte pageIndex;

	public SkillSlot(int slotIndex, int layout) {
		this.kind = -1;
		this.menuAction = -1;
		this.selectedIndex = 0;
		// One-based, so slot index 0 becomes 1; isKeyHeld maps it to a key code.
		this.slotNumber = (byte)(slotIndex + 1);
		int baseX, baseY, spacing;
		switch (layout) {
		case 0: {
			if (GameView.screenWidth == 320) {
				baseX = 50;
				baseY = 30;
				spacing = 25;
			} else {
				baseX = (GameView.screenWidth - 350) >> 1;
				baseY = 40;
				spacing = 50;
			}
			break;
		}
		default: {
			if (GameView.screenWidth == 320) {
				baseX = (GameView.screenWidth + 50 - 231) >> 1;
				baseY = 30;
				spacing = 25;
			} else {
				baseX = (GameView.screenWidth - 102 - 231) >> 1;
				baseY = 40;
				spacing = 50;
			}
			break;
		}
		}
		if (GameView.screenWidth == 320) {
			slotSize = 25;
		}

		// Example: on an 800-wide screen with layout 0, baseX is (800 - 350) >> 1 = 225, so slot
		// index 2 sits at x = 225 + 50 * 2 = 325 and 40 pixels above the bottom.
		final int slotX = baseX + spacing * (this.slotNumber - 1);
		final int slotY = GameView.screenHeight - baseY;
		setPosition(slotX, slotY);
	}

	/**
	 * Maps 1 to 7 to themselves and anything else to -1; drawPanel uses it for the digit shown on
	 * each slot.
	 */
	private static int menuIconIndex(final int menuOption) {
		int index;
		switch (menuOption) {
		case 1: {
			index = 1;
			break;
		}
		case 2: {
			index = 2;
			break;
		}
		case 3: {
			index = 3;
			break;
		}
		case 4: {
			index = 4;
			break;
		}
		case 5: {
			index = 5;
			break;
		}
		case 6: {
			index = 6;
			break;
		}
		case 7: {
			index = 7;
			break;
		}
		default: {
			index = -1;
			break;
		}
		}
		return index;
	}

	public static void resetAllSlots() {
		for (int i = -1; ++i < BattleUnit.slotsB.length;) {
			BattleUnit.slotsB[i].reset();
		}
	}

	/**
	 * Mode 0 activates the seven visible page slots, or slotsB when Board.mode is not 0, skipping
	 * slots whose number lies outside 1 to 7; mode 1 activates the first seven menu slots; any
	 * other mode does nothing.
	 */
	public static void useSlots(final int mode) {
		if (mode == 0) {
			final int base = SkillSlot.pageIndex * 7;
			for (int i = -1; ++i < 7;) {
				SkillSlot slot;
				if (Board.mode == 0) {
					slot = BattleUnit.cells[base + i];
				} else {
					slot = BattleUnit.slotsB[i];
				}
				if (slot.slotNumber > 0 && slot.slotNumber <= 7) {
					slot.activate();
				}
			}
		} else if (mode == 1) {
			for (int i = -1; ++i < 7;) {
				BattleUnit.slotsA[i].activate();
			}
		}
	}

	public final void setPosition(final int x, final int y) {
		this.posX = x;
		this.posY = y;
	}

	/**
	 * Makes slotsB[slotIndex] a skill slot of kind 0; slotIndex must be a valid index into slotsB.
	 */
	public static void assignSlot(final int slotIndex, final int skillId, final int iconId) {
		BattleUnit.slotsB[slotIndex].setEntry(iconId, (short)0, 0, skillId);
	}

	/**
	 * For kind 2 the action id is mapped to a menu position using the same ids as initMenuSlots,
	 * so 10 goes to slotsA[2], and the menu id becomes menuAction; an unknown id maps to position
	 * 8 and is written only if slotsA is that long.
	 */
	private static void assignSlotEntry(final int actionId, final int kind, final int menuId, final int iconId) {
		int index;
		if (kind == 2) {
			int menuIdx;
			switch (actionId) {
			case 7: {
				menuIdx = 1;
				break;
			}
			case 8: {
				menuIdx = 2;
				break;
			}
			case 10: {
				menuIdx = 3;
				break;
			}
			case 14: {
				menuIdx = 4;
				break;
			}
			case 16: {
				menuIdx = 5;
				break;
			}
			case 17: {
				menuIdx = 6;
				break;
			}
			case 18: {
				menuIdx = 7;
				break;
			}
			default: {
				menuIdx = 8;
				break;
			}
			}
			if (menuIdx - 1 < BattleUnit.slotsA.length) {
				BattleUnit.slotsA[menuIdx - 1].setEntry(iconId, (short)menuId, kind, 0);
			}
		} else {
			// Other kinds go into the current page with action id 5 as its first cell, so action 6
			// on page 1 lands in cell 8; indexes outside cells are dropped, and menuId becomes the
			// skillId.
			index = actionId - 5 + SkillSlot.pageIndex * 7;
			if (index >= 0 && index < BattleUnit.cells.length) {
				BattleUnit.cells[index].setEntry(iconId, (short)0, kind, menuId);
			}
		}
	}

	/**
	 * Marks the slot active, which activate and drawIcon require before doing anything.
	 */
	private void setEntry(final int icon, final short action, final int entryKind, final int id) {
		this.iconId = (short)icon;
		this.menuAction = action;
		this.kind = (byte)entryKind;
		this.skillId = id;
		this.active = true;
	}

	/**
	 * Reads one ignored byte, an entry count, then per entry a type byte, a slot byte, an unsigned
	 * icon byte and a four-byte id; a negative count reads no entries.
	 */
	public static void readSlots(final PacketBuffer buffer) {
		buffer.readByte();
		final byte count = buffer.readByte();
		for (int i = -1; ++i < count;) {
			final byte type = buffer.readByte();
			final byte slot = buffer.readByte();
			final int icon = buffer.readUnsignedByte();
			final int action = buffer.readInt();
			assignSlotEntry(slot, type, action, icon);
		}
	}

	/**
	 * Slot 1 shows a locked icon unless MenuState is active, and others take a 38-pixel column of
	 * the icon sheet by index; slots 2, 4 and 3 get a blinking box for news flags 1, 2 and 4, the
	 * same flags that menu actions 3, 5 and 4 clear in activate.
	 */
	public static void drawSlots(final Painter painter) {
		for (int length = BattleUnit.slotsA.length, i = 0; i < length; ++i) {
			TileMapRenderer.drawTileRegion(painter, Culler.slotBackground, BattleUnit.slotsA[i].posX, BattleUnit.slotsA[i].posY, 0, 0, 50, 50, 0);
			if (i == 1 && !MenuState.isActive()) {
				TileMapRenderer.drawTileRegion(painter, Culler.lockedIcon, BattleUnit.slotsA[i].posX + 5, BattleUnit.slotsA[i].posY + 5, 0, 0, 38, 37, 0);
			} else {
				TileMapRenderer.drawTileRegion(painter, Culler.iconSheet, BattleUnit.slotsA[i].posX + 5, BattleUnit.slotsA[i].posY + 5, i * 38, 0, 38, 37, 0);
			}
			if ((i == 2 && Culler.hasNews(1))
					|| (i == 4 && Culler.hasNews(2))
					|| (i == 3 && Culler.hasNews(4))) {
				// Skipping every fifth frame makes the highlight flicker.
				if (GameView.frameCount % 5 != 0) {
					painter.setColor(Palette.highlight);
					painter.drawRect(BattleUnit.slotsA[i].posX, BattleUnit.slotsA[i].posY, slotSize, slotSize);
					painter.drawRect(BattleUnit.slotsA[i].posX - 1, BattleUnit.slotsA[i].posY - 1, slotSize + 2, slotSize + 2);
				}
			}
		}
	}

	/**
	 * Backgrounds and digits are placed from x and y, but drawIcon places each icon from the
	 * slot's own posX and posY plus a small offset.
	 */
	public static void drawPanel(Painter painter, int x, int y) {
		if (GameView.screenWidth != 320) {
			int start = pageIndex * 7;
			// Indexed by player.sideIndex, so sideIndex must be 0..3.
			final int[] levels = {5, 6, 7, 8};
			AutoPlayer.drawLevel(painter, x - 27, y, Board.mode == 0 ? levels[Culler.player.sideIndex] : 17);
			for (int i = -1; ++i < 7;) {
				SkillSlot slot;
				if (Board.mode == 0) {
					slot = BattleUnit.cells[start + i];
				} else {
					slot = BattleUnit.slotsB[i];
				}
				int drawX = x + i * 50;
				TileMapRenderer.drawTileRegion(painter, Culler.slotBackground, drawX, y, 0, 0, 50, 50, 0);
				slot.drawIcon(painter, 7, -3);
				AutoPlayer.drawDigits(painter, Culler.getImage(3), menuIconIndex(i+1), drawX + 36, y + 2, 3);
			}
		} else {
			// The small layout ignores both arguments and pins the bar 30 pixels above the bottom,
			// starting at x 50.
			y = GameView.screenHeight - 30;
			int start = pageIndex * 7;
			final int[] levels = {5, 6, 7, 8};
			AutoPlayer.drawLevel(painter, 37, y, Board.mode == 0 ? levels[Culler.player.sideIndex] : 17);
			for (int i = -1; ++i < 7;) {
				SkillSlot slot;
				if (Board.mode == 0) {
					slot = BattleUnit.cells[start + i];
				} else {
					slot = BattleUnit.slotsB[i];
				}
				final int drawX = 50 + i * 25;
				// The current color is saved and restored so the grey rounded backing does not
				// change later drawing.
				int color = painter.getColor();
				painter.setColor(76, 77, 78);
				painter.fillRoundRect(3 + drawX, 3 + y, 18, 18, 3, 3);
				painter.setColor(color);
				TileMapRenderer.drawTileRegion(painter, Culler.getImage(7), drawX, y, 130, 0, 24, 24, 0);
				slot.drawIcon(painter, 3, 3);
				AutoPlayer.drawDigits(painter, Culler.getImage(3), menuIconIndex(i+1), drawX + 18, y + 2, 3);
			}
		}
	}

	/**
	 * Tiles image 15 every 10 pixels inside a clip of the given height, then restores the previous
	 * clip so later drawing is not cut off.
	 */
	private static void drawGauge(final Painter painter, final int x, final int y, final int height) {
		if (GameView.screenWidth != 320) {
			int clipX = painter.getClipX(), clipY = painter.getClipY(), clipWidth = painter.getClipWidth(),
					clipHeight = painter.getClipHeight();
			painter.clipRectTo(x, y, slotSize, height);
			for (int i = 0; i < height; i += 10) {
				painter.drawImage(Culler.getImage(15), x, y - 1 + i, 0);
			}
			painter.clipRectTo(clipX, clipY, clipWidth, clipHeight);
		} else {
			final int clipX = painter.getClipX(), clipY = painter.getClipY(), clipWidth = painter.getClipWidth(), clipHeight = painter.getClipHeight();
			painter.clipRectTo(x, y, 45, height);
			for (int i = 0; i < height; i += 10) {
				painter.drawImage(Culler.getImage(15), x, y - 1 + i, 0);
			}
			painter.clipRectTo(clipX, clipY, clipWidth, clipHeight);
		}
	}

	private boolean hasCooldown() {
		return this.cooldown > 0;
	}

	private static boolean inRect(final int px, final int py, final int rx, final int ry, final int width, final int height) {
		// Edges are inclusive, so the hit area is width + 1 pixels wide.
		return px >= rx && px <= rx + width && py >= ry && py <= ry + height;
	}

	/**
	 * Empties every cell on every page; cooldown counters are left as they are.
	 */
	public static void resetPageSlots() {
		for (int i = -1; ++i < BattleUnit.cells.length;) {
			BattleUnit.cells[i].reset();
		}
	}

	/**
	 * Applies to cells on every page, not only the visible one.
	 */
	public static void applyCooldownPage(final int id, final int turns) {
		for (int i = -1; ++i < BattleUnit.cells.length;) {
			BattleUnit.cells[i].applyCooldown(id, turns);
		}
	}

	private void drawIcon(Painter painter, int offsetX, int offsetY) {
		if (active) {
			if (GameView.screenWidth != 320) {
				switch (kind) {
				case 0: {
					int x = posX + offsetX;
					int y = posY + offsetY;
					// Icons sit seven per row in 36-pixel cells: iconId 9 reads from column 72,
					// row 36.
					int col = (iconId % 7) * 36;
					int row = (iconId / 7) * 36;
					TileMapRenderer.drawTileRegion(painter, Culler.skillSheet, x, y, col, row, 36, 36, 0);
					break;
				}
				case 1: {
					int x = posX + offsetX;
					int y = posY + offsetY;
					// Item icons are numbered from 100, so iconId 108 reads from column 36, row
					// 36.
					int col = ((iconId - 100) % 7) * 36;
					int row = ((iconId - 100) / 7) * 36;
					TileMapRenderer.drawTileRegion(painter, Culler.itemSheet, x, y, col, row, 36, 36, 0);
					break;
				}
				}
				if (cooldown > 0) {
					drawGauge(painter, posX + offsetX, posY + offsetY,
						cooldown * cooldownFactor > 45 ? 45 : cooldown * cooldownFactor);
					// An outline marks the last turn of a cooldown.
					if (cooldown == 1) {
						painter.setColor(65280);
						painter.drawRoundRect(posX + offsetX - 2, posY + offsetY - 2, 48, 48, 5, 5);
					}
				}
				if (isMouseInside() || isKeyHeld()) {
					painter.setColor(16777215);
					painter.drawRect(posX + offsetX - 1, posY + offsetY - 1, 48, 48);
				}
			} else {
				switch (kind) {
				case 0: {
					int x = posX + offsetX;
					int y = posY + offsetY;
					int col = (iconId % 7) * 18 * 2;
					int row = (iconId / 7) * 18 * 2;
					TileMapRenderer.drawTileRegion(painter, Culler.getImage(4), x, y, col, row, 36, 36, 0);
					break;
				}
				case 1: {
					int x = posX + offsetX;
					int y = posY + offsetY;
					int col = ((iconId - 100) % 7) * 36;
					int row = ((iconId - 100) / 7) * 36;
					TileMapRenderer.drawTileRegion(painter, Culler.getImage(11), x, y, col, row, 36, 36, 0);
					break;
				}
				}
				if (cooldown > 0) {
					drawGauge(painter, posX + offsetX, posY + offsetY,
						cooldown * cooldownFactor > 45 ? 45 : cooldown * cooldownFactor);
					if (cooldown == 1) {
						painter.setColor(65280);
						painter.drawRoundRect(posX + offsetX - 2, posY + offsetY - 2, 21, 21, 5, 5);
					}
				}
				// The small layout highlights only a touch that stays near its press point, where
				// the wide layout accepts any touch inside the slot.
				if (isTapped() || isKeyHeld()) {
					painter.setColor(16777215);
					painter.drawRect(posX + offsetX - 1, posY + offsetY - 1, 21, 21);
				}
			}
		}
	}

	private boolean isTapped() {
		final int touchX = GameView.getTouchX();
		final int touchY = GameView.getTouchY();
		// Needs a touch in state 1 that is still near where it was pressed and lies inside the
		// slot square.
		return GameView.getTouchState() == 1 && AutoPlayer.isNear(GameView.getTouchX(), GameView.pressX) && AutoPlayer.isNear(GameView.getTouchY(), GameView.pressY) && SkillSlot.inRect(touchX, touchY, this.posX, this.posY, SkillSlot.slotSize, SkillSlot.slotSize);
	}

	/**
	 * Only the visible page and slotsB are ticked, so cooldowns on other pages stay frozen until
	 * their page is shown.
	 */
	public static void tickCooldowns() {
		int start = pageIndex * 7;
		for (int k = -1; ++k < 7;) {
			if (BattleUnit.cells[start + k].hasCooldown()) {
				BattleUnit.cells[start + k].decrementCooldown();
			}
		}
		for (int k = -1; ++k < 7;) {
			if (BattleUnit.slotsB[k].hasCooldown()) {
				BattleUnit.slotsB[k].decrementCooldown();
			}
		}
	}

	public static void applyCooldownAll(final int id, final int turns) {
		for (int i = -1; ++i < BattleUnit.slotsB.length;) {
			BattleUnit.slotsB[i].applyCooldown(id, turns);
		}
	}

	private boolean isMouseInside() {
		final int touchX = GameView.getTouchX();
		final int touchY = GameView.getTouchY();
		// Like isTapped, but any touch inside the slot counts, however far it moved from the press
		// point.
		return GameView.getTouchState() == 1 && SkillSlot.inRect(touchX, touchY, this.posX, this.posY, SkillSlot.slotSize, SkillSlot.slotSize);
	}

	/**
	 * Gives slotsA positions 0 to 6 menu actions 1 to 7 with icon -1; activate runs action 1 as
	 * the auto play toggle.
	 */
	public static void initMenuSlots() {
		int[] actions = {7, 8, 10, 14, 16, 17, 18};
		for (int i = -1; ++i < actions.length;) {
			assignSlotEntry(actions[i], 2, i + 1, -1);
		}
	}

	/**
	 * Only a skill slot holding that id takes the cooldown; for example 4 turns gives factor 4, so
	 * the gauge starts at 16 pixels.
	 */
	private void applyCooldown(final int id, final int turns) {
		if (this.skillId == id && this.kind == 0) {
			this.cooldown = (short)turns;
			switch (this.cooldown) {
			case 2: {
				this.cooldownFactor = 8;
				break;
			}
			case 3: {
				this.cooldownFactor = 5;
				break;
			}
			case 4: {
				this.cooldownFactor = 4;
				break;
			}
			case 5: {
				this.cooldownFactor = 3;
				break;
			}
			default: {
				this.cooldownFactor = 2;
				break;
			}
			}
		}
	}

	private boolean isKeyHeld() {
		int keyCode;
		if (this.kind != 2) {
			// Item and skill slots 1 to 7 read key codes 8 to 14.
			switch (this.slotNumber) {
			case 1: {
				keyCode = 8;
				break;
			}
			case 2: {
				keyCode = 9;
				break;
			}
			case 3: {
				keyCode = 10;
				break;
			}
			case 4: {
				keyCode = 11;
				break;
			}
			case 5: {
				keyCode = 12;
				break;
			}
			case 6: {
				keyCode = 13;
				break;
			}
			case 7: {
				keyCode = 14;
				break;
			}
			default: {
				keyCode = -1;
				break;
			}
			}
		} else {
			// Menu slots read the same codes as their action ids in initMenuSlots; a slot number
			// outside 1 to 7 asks for key -1.
			switch (this.slotNumber) {
			case 1: {
				keyCode = 7;
				break;
			}
			case 2: {
				keyCode = 8;
				break;
			}
			case 3: {
				keyCode = 10;
				break;
			}
			case 4: {
				keyCode = 14;
				break;
			}
			case 5: {
				keyCode = 16;
				break;
			}
			case 6: {
				keyCode = 17;
				break;
			}
			case 7: {
				keyCode = 18;
				break;
			}
			default: {
				keyCode = -1;
				break;
			}
			}
		}
		return GameView.getKeyState(keyCode) > 0;
	}

	/**
	 * Clears only the visible page and the first seven slotsB entries.
	 */
	public static void clearCooldowns() {
		int start = pageIndex * 7;
		for (int k = -1; ++k < 7;) {
			BattleUnit.cells[start + k].cooldown = 0;
			BattleUnit.slotsB[k].cooldown = 0;
		}
	}

	private void decrementCooldown() {
		if (this.cooldown > 0) {
			--this.cooldown;
		}
	}

	/**
	 * The cooldown counter survives a reset, and a later skill with a matching id can still be
	 * blocked by it.
	 */
	private void reset() {
		this.active = false;
		this.kind = -1;
		this.skillId = 0;
		this.iconId = -1;
		this.menuAction = -1;
	}

	private void activate() {
		if (this.active) {
			// Without action 13, a held key or tap marks the slot for use directly; with action 13
			// a held key or touch inside the slot sets pendingUse only when no cooldown remains,
			// and otherwise shows a message.
			if ((!this.isKeyHeld() && !this.isTapped()) || GameView.hasAction((byte)13)) {
				if ((this.isKeyHeld() || this.isMouseInside()) && GameView.hasAction((byte)13)
						&& !(this.pendingUse = !this.hasCooldown())) {
					Culler.showMessage("CD\u672a\u51b7\u5374");
				}
			} else {
				this.pendingUse = true;
			}
			if (this.pendingUse) {
				switch (kind) {
				case 0: {
					Board.useSkill(skillId);
					break;
				}
				case 1: {
					Board.useItem(skillId);
					break;
				}
				case 2: {
					// blocked menu entries abort without running the flash update
					if ((MenuState.isActive() && menuAction != 2 && menuAction != 6
							&& menuAction != 5 && menuAction != 3)
							|| (Culler.player.autoPlay && menuAction != 1)) {
						this.pendingUse = false;
						GameView.clearKeys();
						GameView.resetTouch();
						return;
					}
					switch (menuAction) {
					case 1: {
						if (MenuState.isActive()) {
							GameView.resetTouch();
						} else if (PacketBuffer.byteAt(Culler.player.attrs, 0) < 10) {
							// Auto play needs byte 0 of the player's attrs to be at least 10.
							XiyouActivity.getInstance().sendTextMessage("\u89d2\u8272\u7b49\u7ea7\u9700\u8fbe\u523010\u7ea7\u65b9\u53ef\u4f7f\u7528\u6302\u673a\u529f\u80fd");
							GameView.resetTouch();
						} else {
							// Toggling on saves the current position into autoStartX and
							// autoStartY before sending pk:1.
							Culler.player.autoPlay = !Culler.player.autoPlay;
							if (Culler.player.autoPlay) {
								Culler.player.autoStartX = Culler.player.posX;
								Culler.player.autoStartY = Culler.player.posY;
								CommandWriter.send("pk:1");
							} else {
								Culler.player.waitFrames = 0;
								CommandWriter.send("pk:2");
								// back to where auto play was switched on
								AutoPlayer.walkTo(Culler.player.autoStartX, Culler.player.autoStartY);
							}
						}
						break;
					}
					case 3: {
						CommandWriter.send("vm:memo");
						// Clearing the news flag stops the matching blinking box drawn by
						// drawSlots.
						Culler.setNews(1, false);
						break;
					}
					case 4: {
						CommandWriter.send("vm:bags");
						Culler.setNews(4, false);
						break;
					}
					case 5: {
						CommandWriter.send("vm:taskList");
						Culler.setNews(2, false);
						break;
					}
					// The same slot sends setFollow instead when MenuState is active.
					case 2: {
						if (!MenuState.isActive()) {
							CommandWriter.send("setTeamStatus");
						} else {
							CommandWriter.send("setFollow");
						}
						break;
					}
					case 6: {
						CommandWriter.send("QuickItem");
						break;
					}
					case 7: {
						CommandWriter.send("vm:allAroundPlayer");
						break;
					}
					}
					break;
				}
				}
				// Keys and touch are cleared after each use so the same input does not fire the
				// slot again on the next call.
				this.pendingUse = false;
				GameView.clearKeys();
				GameView.resetTouch();
			}
			if (this.flashing) {
				if (this.flashTimer < 60) {
					++this.flashTimer;
				} else {
					this.flashing = false;
				}
			}
		}
	}
}
