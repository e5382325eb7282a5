/*
 * Drives the locally controlled unit every frame. update turns keys, drags and taps into a
 * direction for AutoPlayer or a walk target, and handles the menu and memo keys. It then applies
 * any animation change and movement, and during auto play scans the sprite queue for the nearest
 * flagged sprite and walks to it. Position goes to the server through GameLogic.connection every
 * tenth frame if it changed. mode, lastSentX/lastSentY, the slot arrays and the markers are
 * static, so each new instance replaces what the previous one set. draw renders the two floating
 * warning slots that showWarning fills round-robin.
 */
package unnamed;

public final class BattleUnit  extends GameUnit
{
	/**
	 * Each update copies the animation startOffset here; nextState is what that update wants to
	 * switch to.
	 */
	public static int state;
	/**
	 * Mode 0 reads direction input according to the animation state; mode 1 walks toward targetX,
	 * targetY.
	 */
	public static int mode = 0;
	/**
	 * Position last sent or accepted by stopMoving; the tenth-frame check compares against it.
	 */
	public static int lastSentX;
	public static int lastSentY;
	/**
	 * Next slot of values that showWarning overwrites, wrapping back to 0.
	 */
	private byte historyIndex;
	/**
	 * -1 means no plan; plan holds triples of map, x, y, and planIndex selects the current triple.
	 */
	public int planIndex = -1;
	public int plan[];
	// floating warning texts: type, remaining frames, x, y
	private int values[][];
	/**
	 * Indexed by warning type, so showWarning accepts only 0 or 1.
	 */
	private String words[];
	static public GameUnit chosenTarget;
	public boolean autoPlay;
	public int autoStartY;
	public int autoStartX;
	boolean active;
	/**
	 * Cycles 0 to 3 and widens the auto-play search radius.
	 */
	int searchStep;
	/**
	 * Auto-play timer: below 30 the search runs, from 30 to 49 it pauses.
	 */
	public int waitFrames;
	public static GameUnit targetMarker;
	public static GameUnit choiceMarker;
	public static GameUnit attackTarget;
	public static SkillSlot[] slotsB;
	public static SkillSlot[] slotsA;
	public static SkillSlot[] cells;
	public static int nextState;

	public BattleUnit()
	{
		this.values = new int[2][4];
		this.words = new String[] { "\u6c14\u8840\u8fc7\u4f4e", "\u6cd5\u529b\u8fc7\u4f4e" };

		setType( 0);
		attrs = new byte[0x21];

		// (index + 7) % 7 gives columns 0 to 6 twice; index 9 gives column 2.
		cells = new SkillSlot[14];
		for (int index = -1; ++index < cells.length;)
		{
			cells[index] = new SkillSlot((index + 7) % 7, 0);
		}
		slotsB = new SkillSlot[7];
		for (int index = -1; ++index < slotsB.length;)
		{
			slotsB[index] = new SkillSlot(index, 0);
		}

		slotsA = new SkillSlot[7];
		for (int i = -1; ++i < slotsA.length;)
		{
			slotsA[i] = new SkillSlot(i, 1);
			// Screen mode 1 puts five slots 57 px apart along the bottom and two in a right-edge
			// column; otherwise three go along the bottom and four in the column. For example, i =
			// 6 in mode 1 lands at x = width - 60, y = height - 133.
			if (GameLogic.screenMode == 1)
			{

				if (i < 5)
				{
					slotsA[i].setPosition((GameView.screenWidth - 370) + (i * 57), GameView.screenHeight - 60);
				}
				else
				{
					slotsA[i].setPosition((GameView.screenWidth - 60), (GameView.screenHeight - 190) + ((i - 5) * 57));
				}
			}
			else if (i < 3)
			{
				slotsA[i].setPosition((GameView.screenWidth - 250) + (i * 57), GameView.screenHeight - 60);
			}
			else
			{
				slotsA[i].setPosition((GameView.screenWidth - 60), (GameView.screenHeight - 308) + ((i - 3) * 57));
			}
		}
		// The unit starts as its own attack target, so tryAttack never meets a null target.
		attackTarget = this;
		targetMarker = new GameUnit();
		targetMarker.setType(4);
		targetMarker.computeVelocity(8, 1, 0);
		choiceMarker = new GameUnit();

		choiceMarker.setType(165);

		choiceMarker.computeVelocity(0, 1, 0);
		flags |= 2;
		computeVelocity(animation.startOffset, 1, 0);
		setPosition(posX, posY);

		autoPlay = false;
	}


	/**
	 * Sends OUT_ACTION with the player id only if one is pending, marking it -1 so it goes out
	 * once; the buffer is written between peekBuffer and advance.
	 */
	public static void updateMove()
	{
		if (Session.connected && Session.pendingAction > 0)
		{
			Session.pendingAction = -1;
			Session.pendingTimer = 0;
			PacketBuffer packet = GameLogic.connection.peekBuffer();
			packet.writeByte(CommandWriter.OUT_ACTION);
			packet.writeByte(Session.playerId);
			GameLogic.connection.advance();
		}
	}

	@Override
	public final void draw(final Painter painter,int offsetX,int offsetY)
	{
		super.draw(painter,offsetX,offsetY);
		for (int i = -1; ++i < this.values.length;)
		{
			// Expired slots keep counting down into negative values and are skipped until
			// showWarning reuses them.
			if (--this.values[i][1] > 0)
			{
				// Odd types drift right and even types drift left; both rise one pixel per frame.
				if ((this.values[i][0] & 1) == 1)
				{
					this.values[i][2]++;
				}
				else if ((this.values[i][0] & 1) == 0)
				{
					this.values[i][2]--;
				}
				this.values[i][3]--;
				ChatOverlay.drawOutlinedText(painter, this.values[i][2] - offsetX, this.values[i][3] - offsetY, this.words[this.values[i][0]], 0xff0000, 0, 20);
			}
		}
	}

	public final boolean isAtPlanTarget()
	{
		// Needs planIndex >= 0 and a non-null plan; example plan {5,10,20} with planIndex 0
		// matches map 5 at (10,20).
		return  (Culler.currentMap == plan[planIndex * 3 + 0]) && (posX == plan[planIndex * 3 + 1]) && (posY == plan[planIndex * 3 + 2]);
	}

	@Override
	public final void update()
	{
		// Both start at the current animation; a branch that changes nextState triggers
		// computeVelocity further down.
		state = nextState = this.animation.startOffset;

			switch ( mode)
			{
				case 0:
					// In states 0, 1, 3 and 4, key pairs 21/11, 22/13, 19/9 and 20/15 map to
					// directions 0, 2, 1 and 3 in that priority.
					switch (state)
					{

						case 0:
						case 1:
						case 3:
						case 4:
							AutoPlayer.onInput(-1, -1);
							if ((GameView.getKeyState(21) <= 0) && (GameView.getKeyState(11) <= 0))
							{
								if ((GameView.getKeyState(22) <= 0) && (GameView.getKeyState(13) <= 0))
								{
									if ((GameView.getKeyState(19) <= 0) && (GameView.getKeyState(9) <= 0))
									{
										if ((GameView.getKeyState(20) > 0) || (GameView.getKeyState(15) > 0))
										{
											if (!MenuState.isOpen() && !autoPlay)
											{
												AutoPlayer.onInput(3, GameView.findHeldKey());
												Culler.player.clearPlan();
												break;
											}
											else
											{
												GameView.clearKeys();
											}
											// Reached only when a menu is open or auto play is
											// on, and returns before movement and networking.
											return ;
										}
										// Key 23 or 12 at state 1 triggers an attack instead of
										// movement.
										if ((GameView.getKeyState(23) == 1) || (GameView.getKeyState(12) == 1))
										{
											tryAttack();
											break;
										}

										if ((GameView.getTouchState() == 3) && (Culler.autoMode))
										{
											int deltaX = GameView.getDragX();
											int deltaY = GameView.getDragY();
											// The larger drag axis picks the direction and passes
											// the key code of the matching key branch. A drag of
											// (30, -10) gives direction 2. Ties go to the vertical
											// axis, so (0, 0) gives direction 1.
											if ((deltaX > 0 ? deltaX : deltaX * -1) > (deltaY > 0 ? deltaY : deltaY * -1))
											{
												if (GameView.getDragX() > 0)
												{
													if (!MenuState.isOpen() && !autoPlay)
													{
														AutoPlayer.onInput(2, 0x16);
														Culler.player.clearPlan();
													}
													else
													{
														GameView.clearKeys();
														return ;
													}
												}
												else
												{
													if (!MenuState.isOpen() && !autoPlay)
													{
														AutoPlayer.onInput(0, 0x15);
														Culler.player.clearPlan();
													}
													else
													{
														GameView.clearKeys();
														return ;
													}

												}
											}
											else if (GameView.getDragY() > 0)
											{
												if (!MenuState.isOpen()&&!autoPlay)
												{
													AutoPlayer.onInput(3, 0x14);
													Culler.player.clearPlan();
												}
												else
												{
													GameView.clearKeys();
													return ;
												}
											}
											else if (!MenuState.isOpen() && !autoPlay)
											{
												AutoPlayer.onInput(1, 0x13);
												Culler.player.clearPlan();
											}
											else
											{
												GameView.clearKeys();
												return ;
											}


										}
										else
										{
											AutoPlayer.tick();

										}

									}
									else if (!MenuState.isOpen()&&!autoPlay)
									{
										AutoPlayer.onInput(1, GameView.findHeldKey());
										Culler.player.clearPlan();
									}
									else
									{
										GameView.clearKeys();
										return ;
									}

								}
								else
								{
									if (!MenuState.isOpen()&&!autoPlay)
									{
										AutoPlayer.onInput(2, GameView.findHeldKey());
										Culler.player.clearPlan();
									}
									else
									{
										GameView.clearKeys();
										return ;
									}

								}
							}
							else
							{
								if (!MenuState.isOpen() && !autoPlay)
								{
									AutoPlayer.onInput(0, GameView.findHeldKey());
									Culler.player.clearPlan();
								}
								else
								{
									GameView.clearKeys();
									return;
								}
							}
							break;
						case 12:
							break;
						case 2:
						default:
							// Case 12 keeps its animation; other states fall back to 0 once
							// animation flags has bit 8.
							if ((this.animation.flags & 8) != 0)
							{
								nextState = 0;
							}

					}
					break;
				case 1:
					// On arrival, if no action 13 is queued, the plan advances. With a plan of
					// length 6, planIndex 1 becomes 2, 6 >= 6 holds, and the plan is cleared.
					if ((!GameView.hasAction((byte)13)) && (tryMoveTo(this)))
					{
						if ((Culler.player.planIndex != -1) && (isAtPlanTarget()))
						{
							Culler.player.planIndex += 1;
							if (Culler.player.planIndex * 3 >= Culler.player.plan.length)
							{
								Culler.player.clearPlan();
							}
						}
						setMoveMode(0);
						nextState = 0;
					}

					// A drag during a walk cancels it and drops any plan.
					if ((GameView.getTouchState() == 3) && (Culler.autoMode))
					{
						if (!autoPlay)
						{
							setMoveMode(0);
							Culler.player.clearPlan();
						}
						else
						{
							GameView.clearKeys();
							return;
						}
					}

					else
					{
						// A tap counts only outside autoMode, after release (state -1), with
						// release near press on both axes and above the bottom 50 px. Screen
						// coordinates get the camera offset to become world coordinates.
						if ((Culler.autoMode) || (GameView.getTouchState() != -1) ||
								 (!AutoPlayer.isNear(GameView.getReleaseX(), GameView.pressX)) ||
								(!AutoPlayer.isNear(GameView.getReleaseY(), GameView.pressY)) ||
								(GameView.getReleaseY() >= GameView.screenHeight - 50))
						{
							AutoPlayer.tick();
							break;
						}
						if(!autoPlay) {
							AutoPlayer.walkTo(GameView.getTouchX() + TileMapRenderer.cameraX, GameView.getTouchY() + TileMapRenderer.cameraY);
							GameView.resetTouch();
							Culler.player.clearPlan();
						}
						else{
							GameView.clearKeys();
							return;
						}
					}
					break;

			}
			// Key 1 opens the system menu and key 2 sends the memo command; in auto play both only
			// clear keys and return before movement.
			boolean curState = GameView.getKeyState(1)==1;
			boolean statInput = GameView.getKeyState(2)==1;
			if(curState){
				if(!autoPlay){
					Culler.openMenu("sysMenu");
					GameView.clearKeys();
				}
				else{
					GameView.clearKeys();
					return ;
				}
			}else if(statInput){
				if(!MenuState.isOpen()&&!autoPlay){
					CommandWriter.send("vm:memo");
					GameView.resetTouch();
					GameView.clearKeys();
				}else
				{
					GameView.clearKeys();
					return;
				}

			}

			if (nextState != state)
			{
				computeVelocity(nextState, 1, 0);
			}
			// Mode 0 moves by its own velocity (-1, -1 targets); mode 1 moves toward targetX,
			// targetY.
			if (mode == 0)
			{
				move(true, -1, -1);
			}
			else
			{
				move(false, targetX, targetY);
			}



		updateChildren();
		targetMarker.update();
		this.animation.step();
		// During auto play, waitFrames below 30 drives a search that widens with searchStep: radius 30,
		// 50, 70, 90 pixels, cycling through four steps.
		if ((autoPlay) && waitFrames < 30)
		{
			int distance;
			int closest = Integer.MAX_VALUE;
			GameUnit target = null;
			for (int i = -1; ++i < TileMapRenderer.queueSize;)
			{
				// Only sprites with flag bit 8 are candidates; the nearest is chosen by squared
				// distance, and this unit itself qualifies if flagged.
				if ((TileMapRenderer.spriteQueue[i].flags & 8) == 0)
				{
					continue;
				}
				int otherX = TileMapRenderer.spriteQueue[i].posX;
				int otherY = TileMapRenderer.spriteQueue[i].posY;
				distance = ((otherX - posX) * (otherX - posX)) + ((otherY - posY) * (otherY - posY));
				if ((TileMapRenderer.spriteQueue[i].isInside(this.posX, this.posY, 0, 0, 0, (this.searchStep * 20) + 30)) && (closest > distance))
				{
					target = TileMapRenderer.spriteQueue[i];
					closest = distance;
				}


			}
			// With no hit, four tries widen the radius while waitFrames climbs to 4. It then keeps
			// counting to 25 while scanning at the last radius, and resets to 0 there.
			if ((target == null) && waitFrames < 4)
			{
				this.waitFrames += 1;
				this.searchStep = (this.searchStep + 1) % 4;
			}
			else if (target != null)
			{
				// Any pending action and the current position are flushed before walking.
				updateMove();
				sendPosition();
				if (target == this)
				{
					computeVelocity(0, 1, 0);
				}
				else
				{
					int movement;
					// The dominant axis sets moveState. From (100,100) to (130,110), dx 30 >= dy
					// 10 and the target lies right, so movement is 2; 0 is left, 3 below, 1 above.
					if (Math.abs(posX - target.posX) >= Math.abs(posY - target.posY))
					{
						if (posX - target.posX < 0)
						{
							movement = 2;
						}
						else
						{
							movement = 0;
						}
					}
					else if (posY - target.posY < 0)
					{
						movement = 3;
					}
					else
					{
						movement = 1;
					}
					moveState = movement;
					computeVelocity(0, 1, 0);
					setFacing(movement == 0);
				}
				AutoPlayer.walkTo(target.posX, target.posY);
				// Setting 30 ends the search; the auto-play branch below then counts up to 50 and
				// resets to 0, restarting the search.
				this.waitFrames = 30;
			}
			else
			{
				if ((waitFrames < 4) || (waitFrames >= 25))
				{
					if (waitFrames >= 25)
					{
						this.waitFrames = 0;
					}
				}
				else
				{
					this.waitFrames += 1;
				}
			}
		}
		else if ((!autoPlay) || waitFrames < 30 || waitFrames >= 50)
		{
			if (waitFrames >= 50)
			{
				this.waitFrames = 0;
			}
		}
		else
		{
			this.waitFrames += 1;
		}



			if (!MenuState.isOpen())
			{

				// Throttled to every tenth frame and only after moving; action 8 at the queue head
				// also flushes the pending action.
				if ((GameView.frameCount % 10 == 0) && ((lastSentX != posX) || (lastSentY != posY)))
				{
					sendPosition();

					if (GameView.peekAction() == 8)
					{
						updateMove();
					}
				}
				// Auto play skips contact handling.
				if (autoPlay)
				{
					return;
				}
				if (mode != 1 && cooldown != 1)
				{
					// At most one contact per call: after the first, this unit's cooldown is 1 and
					// the check skips every remaining sprite. The contacted flag-0x10 sprite
					// becomes attackTarget.
					for (int i = -1; ++i < TileMapRenderer.queueSize;)
					{
						if ((TileMapRenderer.spriteQueue[i] == this) || ((TileMapRenderer.spriteQueue[i].flags & 0x10) == 0) || (!AutoPlayer.collides(this, TileMapRenderer.spriteQueue[i])) || (TileMapRenderer.spriteQueue[i].cooldown != 0) || (cooldown != 0))
						{
							continue;
						}
						TileMapRenderer.spriteQueue[i].cooldown = 1;
						cooldown = 1;
						stopMoving();
						if (attackTarget != TileMapRenderer.spriteQueue[i])
						{
							attackTarget = TileMapRenderer.spriteQueue[i];
						}

					}
				}
			}


	}
	public final void setMoveMode(final int value)
	{
		mode = value;
		// Only mode 0 releases the path; mode is static and shared by all instances.
		switch(mode){
			case 0:
				releasePath();
				break;
		}

	}
	public final void showWarning(final int value)
	{
		// A slot lives 10 frames, 20 px above the unit. Even types are shifted left by their text
		// width so they end at posX. With historyIndex 1 the write goes to slot 1 and the index
		// wraps to 0.
		int[] slot = this.values[this.historyIndex++];
		slot[0] = value;
		slot[1] = 10;
		if ((value & 1) == 1)
		{
			slot[2] = posX;
		}
		else if ((value & 1) == 0)
		{
			slot[2] = posX - TextMetrics.hintFont.stringWidth(this.words[value]);
		}
		slot[3] = posY - 20;
		if (this.historyIndex >= this.values.length)
		{
			this.historyIndex = 0;
		}
	}

	public final void sendPosition()
	{
		PacketBuffer packet = GameLogic.connection.peekBuffer();
		// x and y go out as shorts after the OUT_MOVE opcode, and they are recorded so the
		// tenth-frame check stays quiet until the unit moves.
		packet.writeByte(CommandWriter.OUT_MOVE);
		packet.writeShort(posX);
		packet.writeShort(posY);
		GameLogic.connection.advance();
		lastSentX = posX;
		lastSentY = posY;
	}

	public final void tryAttack()
	{
		// Bit 0 of targetKind marks a contacted flag-0x10 sprite, and bit 1 marks flag 8. Kind 3
		// does nothing. Kind 1 resets the selection and sends the id. Kind 2 continues only when
		// attrs byte 0x14 has low bits 2, for example 6. Kinds 0 to 2 that continue end walking.
		if (!GameView.hasAction((byte) 13) && ((attackTarget.flags & 4) == 0))
		{
			int targetKind;
			if (((attackTarget.flags & 0x10) != 0) && (attackTarget.cooldown == 1))
			{
				targetKind = 1;
			}
			else
			{
				targetKind = 0;
			}

			if ((attackTarget.flags & 8) != 0)
			{
				targetKind |= 2;
			}
			if (targetKind != 3)
			{
				if (targetKind == 1)
				{
					Culler.resetSelection();
					CommandWriter.sendId(attackTarget.id);
				}
				else if (targetKind == 2 && ((PacketBuffer.byteAt(attackTarget.attrs, 0x14) & 3) != 2))
				{
					return;
				}
				setMoveMode(0);
			}
		}
	}

	public final void stopMoving()
	{
		// Ignored while a plan is active. Otherwise it snaps the unit in place, picks animation 0
		// or 1 from lastDirection, and marks the position as sent.
		if (planIndex == -1)
		{
			setMoveMode(0);
			setPosition(posX, posY);
			computeVelocity(lastDirection == 0 ? 0 : 1, 1, 0);
			lastSentX = posX;
			lastSentY = posY;
		}
	}

	public final void clearPlan()
	{
		// A null plan with index -1 makes mode 1 skip plan advancement.
		planIndex = -1;
		this.plan = null;
	}

}
