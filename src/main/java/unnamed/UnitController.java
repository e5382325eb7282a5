/*
 * Runs one unit's turn within a battle step as a state machine that advances once per tick.
 * buildOrderLists sorts the turn's MessageData orders into front, back, start, end, help, follow
 * and exit groups. setState(1) then opens substate 0, and each update() call moves on by mode,
 * tactic and substate, sending each order by typeId to its handler. An optional escort walks to
 * the anchor and back, tracked by the phase field in stepPhase, and the unit returns to its first
 * waypoint before setState(3) marks the controller stopped. setState(2) starts the next step of
 * the shared battle StateNode while this unit may still be walking home.
 */
package unnamed;

public final class UnitController {
	
    /**
     * One sixth of the screen width, used as the unit's move speed argument; a width of 240 gives
     * 40, and doubleTile, the escort's speed, 80.
     */
    private final int tileSize;
    private final int doubleTile;
    /**
     * Shared step sequence; setState(2) advances its index and starts the next step.
     */
    public StateNode battle;
    public GameUnit unit;
    public GameUnit escort;
    public GameUnit anchor;
    /**
     * Raw orders for the turn; buildOrderLists sorts them, and planMoves walks this array, so
     * targetIndex is a position in it.
     */
    public MessageData[] orders;
    /**
     * 1 and 2 keep update's per-mode logic running, and 3 marks the controller finished; update
     * returns this value each tick.
     */
    public int state;
    public int mode;
    /**
     * Used only by mode 7 in update: 0 before the effect is made for the anchor, 1 while waiting
     * to finish.
     */
    public byte stage;
    public short frame;
    public int kind;
    public int tactic;
    /**
     * 0 waits, 1 moves to the anchor, 2 handles orders, 3 walks home and 4 waits at home; it is
     * set through setSubstate so that each substate's opening animation runs.
     */
    public int substate;
    /**
     * Passed to animation.render by updateState and refreshCounts; order processing is skipped
     * while all four entries are zero.
     */
    public int []counts = new int[4];
    /**
     * Filled by buildOrderLists: front holds orders for other units, back those for units sharing
     * this unit's id, and start and end hold the typeId 0 or 1 orders with arg1 8 that applyAction
     * case 12 looks up by id.
     */
    private ObjectList backOrders;
    private ObjectList frontOrders;
    private ObjectList startOrders;
    private ObjectList endOrders;
    /**
     * Board tile picked by applyAction case 17; in mode 7 it decides whether the anchor gets an
     * effect and ends the wait.
     */
    public GameUnit pendingTarget;
    /**
     * Last node of the target order's child chain, set in handleTurn; once its animation finishes,
     * the turn ends.
     */
    public GameUnit focus;
    public int level;
    public int layout;
    /**
     * 0 means none; 1 or 2 come from buildOrderLists, 3 or 4 from classifyLevel, and each value
     * triggers a Board.showPhase call at its own point in the turn.
     */
    public byte plan;
    /**
     * 0 until a typeId 0, arg1 1 order is seen, then 1 until setSubstate(0) in mode 0 adds the
     * overlay, then 2, so the overlay is added once.
     */
    public byte scoutStage;
    /**
     * Stacking step for layout 0 moves in executeMove: the action is shifted by offset*20 and its
     * last argument becomes offset*-4+1.
     */
    public byte offset;
    byte focusPhase;
    /**
     * Position in orders of the first order planMoves attached an effect to; -1 means none, which
     * ends the turn in handleTurn. This class never resets it, so later planMoves calls keep the
     * first choice.
     */
    byte targetIndex = -1;
    /**
     * Above zero, substate 0 goes straight to substate 2, and layout 0 moves put an overlay of
     * this sort on other units.
     */
    byte guardLevel;
    /**
     * Escort progress in stepPhase: 0 walking to the anchor, 1 arrived, 2 walking back, 3 home; it
     * stays 0 when there is no exit.
     */
    public byte phase;
    /**
     * Idle counters for update: idleTicks rises once every ten ticks, and at 5 it forces the
     * queued orders through.
     */
    private byte tickCount;
    private byte idleTicks;
    /**
     * Counters kept between calls; executeMove and drawLabel use them to offset successive actions
     * and labels.
     */
    private byte frontSlot;
    private byte frontIndex;
    private byte backIndex;
    private byte frontCount;
    private byte backCount;
    /**
     * Set by setState(3); stops the idle counting in update.
     */
    private boolean stopped;
    /**
     * Orders that buildOrderLists sets aside: help and follow orders share this unit's id and are
     * replayed by setSubstate(0) in mode 1, and exitOrder comes with an escort.
     */
    private MessageData helpOrder;
    private MessageData followOrder;
    private MessageData exitOrder;
	/**
	 * Level ids that classifyLevel maps to plan 4; trainingLevels below map to plan 3.
	 */
	public int [] bonusLevels =new int[]{61,17};
	public int [] trainingLevels=new int[]{0,27,10,20,5,26,54};
    
    public UnitController(StateNode battle) {
        tileSize = GameView.screenWidth / 6;
        doubleTile = tileSize << 1;
        this.battle = battle;
    }

    /**
     * Matches on id rather than object identity, so any order whose unit shares the target's
     * id counts as a match; returns the first one in list order, or null for a null or empty
     * list or a null target.
     */
    private static MessageData findOrder(ObjectList list, GameUnit target) {
        if (list == null || target == null || list.size <= 0) {
            return null;
        }
        for (int i = -1; ++i < list.size;) {
            MessageData order = (MessageData) list.get(i);
            if (order.unit.id == target.id) {
                return order;
            }
        }
        return null;
    }

    /**
     * Follows childList links and returns the last node; when chain has no child it returns null,
     * not chain, so handleTurn can end up with a null focus.
     */
    private static GameUnit tail(GameUnit chain) {
        GameUnit prev = null;
        GameUnit current = chain.childList;
        while (current != null) {
            GameUnit next = current.childList;
            prev = current;
            current = next;
        }
        return prev;
    }

    /**
     * Counts the type 0 front orders that do not belong to the escort; that count becomes the loop
     * limit of each spawned effect when kind is 3, and is zero otherwise.
     */
    private void planMoves(int effectSort, int kind) {
        int limit = 0;
        for (int i = -1; frontOrders != null && ++i < frontOrders.size;) {
            MessageData chk = (MessageData) frontOrders.get(i);
            if (chk.typeId == 0 && chk.unit != escort) {
                limit++;
            }
        }
        int count = 0;
        // Each pass obtains an effect unit whose facing follows this.unit (facing 2 or more gives
        // false); kind 3 gives it a velocity argument of 64 and maxLoops equal to limit.
        for (int i = -1; orders != null && ++i < orders.length;) {
            // Kinds 2 and 3 attach at most one effect: once one is attached the loop stops. With
            // three qualifying orders, kind 1 attaches three effects and kind 3 attaches one.
            if (count > 0 && (kind == 2 || kind == 3)) break;
            // spawn effect
            GameUnit fx = GameUnit.obtain();
            fx.flags |= 0x400;
            fx.setType(4);
            fx.computeVelocity(effectSort, 0, kind == 3 ? 64 : 16);
            if (unit.facing >= 2) fx.setFacing(false);
            else fx.setFacing(true);
            fx.animation.loops = 0;
            fx.animation.maxLoops = (byte) (kind == 3 ? limit : 0);
            // check order applies
            boolean applies = ((frontOrders.size > 0 && frontOrders.contains(orders[i]))
                    || (orders[i].arg1 != 7
                    && backOrders.size > 0 && backOrders.contains(orders[i])));
            // An order qualifies when frontOrders contains it, or when backOrders contains it and
            // its arg1 is not 7.
            if (applies) {
                // Rejected: moves with arg1 4 or 7, typeId 3 with arg2 -1, typeId 5 with arg1 -1,
                // typeId 2 with arg1 1, and any order for the escort.
                if (orders[i].typeId != 0 || (orders[i].arg1 != 4 && orders[i].arg1 != 7)) {
                    if (orders[i].typeId != 3 || orders[i].arg2 != -1) {
                        if (orders[i].typeId != 5 || orders[i].arg1 != -1) {
                            if (orders[i].typeId != 2 || orders[i].arg1 != 1) {
                                if (orders[i].unit != escort) {
                                    // Only the first qualifying order is remembered; handleTurn
                                    // then takes the tail of that order's chain as focus.
                                    if (targetIndex == -1) {
                                        targetIndex = (byte) i;
                                    }
                                    GameUnit chain = orders[i].unit;
                                    GameUnit end = chain;
                                    // Unlike tail, this walk falls back to the order's own unit
                                    // when it has no child, so the effect is always linked
                                    // somewhere; tail then returns the node appended last to that
                                    // chain.
                                    for (GameUnit next = chain.childList; next != null; next = next.childList) {
                                        end = next;
                                    }
                                    end.childList = fx;
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles typeId 1: arg2 is the action value, and arg3 the byte stored at attrs index 3. At
     * level 31 a non-negative value only stores the byte; in every other case the action is queued
     * with direction 2 for values 0 and up, or 3 for negatives, so arg2 -5 gives direction 3.
     */
    private void applyEffect(MessageData order) {
        if (order.typeId != 1) return;
        // With kind 3 the effect waits until the focus has looped zero times.
        if (kind == 3 && this.focus != null && this.focus.animation.loops > 0) return;
        int value = order.arg2;
        int timer = order.arg3;
        GameUnit target = order.unit;
        if (this.level == 31 && value >= 0) {
            PacketBuffer.writeByteAt(target.attrs, 3, timer);
        } else {
            target.queueAction(value, 0, target.facing > 1 ? 1 : 0, value >= 0 ? 2 : 3, 1);
            PacketBuffer.writeByteAt(target.attrs, 3, timer);
        }
        target.mpAnimTick = 0;
    }

    /**
     * Handles typeId 4 by drawing order.text above its unit; offset is a running counter, so the
     * third label (offset 2) is drawn 40 pixels up with a last argument of -8.
     */
    private static void drawLabel(MessageData order, int offset) {
        if (order.typeId != 4) return;
        String text = order.text;
        GameUnit unit = order.unit;
        Board.drawText(unit.posX, unit.posY - offset * 20, text, offset * -4);
    }

    /**
     * Handles typeId 0 with arg1 as move type, arg2 as value and arg3 as the byte for attrs index
     * 2. The state parameter hides the field and picks the layout: 0 from updateState, 1 from
     * processOrders and the back pass of processQueues, 2 from the front pass of processQueues.
     */
    private void executeMove(MessageData order, int slot, int state) {
        if (order.typeId != 0) return;
        int type = order.arg1;
        int value = order.arg2;
        int timer = order.arg3;
        GameUnit target = order.unit;
        // Guarded moves of other units in layout 0 get an overlay, except types 4 and 7.
        if (state == 0 && type != 4 && type != 7 && target != this.unit && guardLevel > 0) {
            GameUnit overlay = new GameUnit();
            overlay.flags |= 0x4000;
            overlay.setType(4);
            overlay.computeVelocity(guardLevel, 1, 16);
            if (unit.facing >= 2) overlay.setFacing(false);
            else overlay.setFacing(true);
            target.setOverlay(overlay);
        }
        // Type 2 only plays an animation and effect; it queues no action and writes no timer.
        if (type != 2) {
            // Type 9 does nothing further.
            if (type == 9) {
                return;
            }
            switch (type) {
                case 1:
                    if (plan == 1) {
                        Board.showPhase(2, 0);
                    }
                    Board.spawnEffect(target.posX, target.posY, 4, 0);
                    break;
                case 3:
                    Board.spawnEffect(unit.posX, unit.posY, 2, 1);
                    break;
                case 4:
                    Board.spawnEffect(target.posX, target.posY, 5, 3);
                    break;
                case 5:
                    Board.spawnEffect(unit.posX, unit.posY, 3, 2);
                    break;
                default:
                    break;
            }
            // A non-negative value stores the timer directly. A negative one reacts only on units
            // without flag 0x40, and it lowers byte 2 but never raises it: with a byte of 5, timer
            // 3 is written, while timer 8 is not.
            if (value >= 0) {
                PacketBuffer.writeByteAt(target.attrs, 2, timer);
            } else {
                if ((target.flags & 0x40) == 0) {
                    target.computeVelocity(11, 0, 16);
                    GameUnit fxUnit = new GameUnit();
                    fxUnit.flags |= 0x800;
                    fxUnit.setType(4);
                    fxUnit.computeVelocity(9, 1, 0);
                    target.setTarget(fxUnit);
                    if (PacketBuffer.byteAt(target.attrs, 2) >= timer) {
                        PacketBuffer.writeByteAt(target.attrs, 2, timer);
                        target.hpAnimTick = 0;
                    }
                }
            }
            // Positive values queue direction 4; zero or negative values queue 1; type 4 overrides
            // both with 6.
            int dir = (value > 0) ? 4 : 1;
            if (type == 4) dir = 6;
            if (state == 0) {
                target.queueAction(value, 0 - offset * 20 + (target == escort ? 25 : 0),
                        target.facing > 1 ? 1 : 0, dir, offset * -4 + 1);
            } else if (state == 1) {
                // With slot 2, kind 4 gives an offset of -40 (-15 for the escort, which is shifted
                // by 25) and a scale of -14, while kind 1 gives offset 0 and scale -8.
                int scale;
                if (kind == 4) scale = -7 * slot;
                else scale = -4 * slot;
                target.queueAction(value,
                        0 - (kind == 4 || kind == 3 || kind == 0 ? slot * 20 : 0)
                                + (target == escort ? 25 : 0),
                        target.facing > 1 ? 1 : 0, dir, scale);
            } else if (state == 2) {
                target.queueAction(value, 0 - slot * 20 + (target == escort ? 25 : 0),
                        target.facing > 1 ? 1 : 0, dir, slot * -4);
            }
        } else {
            target.computeVelocity(10, 0, 16);
            Board.spawnEffect(target.posX, target.posY, 1, 4);
        }
    }

    /**
     * Hands the shared counts array to the unit's animation render; processOrders then reads
     * counts for that same unit.
     */
    private void refreshCounts(GameUnit unit) {
        unit.animation.render(1, counts);
    }

    /**
     * Moves the escort one tick through its trip when there is an exit and phase equals expected.
     * It returns true when there is nothing to wait for (no exit, or a different phase) and when
     * the return trip completes; in every other case it returns false. Callers pass 0 to go out, 1
     * to turn round and 2 to come home.
     */
    private boolean stepPhase(int expected) {
        int tx, ty, spd;
        int[] pos;
        if (!hasExit() || expected != phase) return true;
        switch (phase) {
            case 0:
                // The escort heads for the anchor's third waypoint at doubleTile speed and is
                // snapped into place once within 3 pixels on both axes.
                pos = Board.waypoints[anchor.slotCount][anchor.facing][2];
                tx = pos[0] + Board.originX;
                ty = pos[1] + Board.originY;
                spd = doubleTile;
                escort.moveTowards(tx, ty, spd);
                if (Math.abs(escort.posX - tx) < 3 && Math.abs(escort.posY - ty) < 3) {
                    escort.teleport(tx, ty);
                    phase = 1;
                }
                return false;
            case 1:
                // Phase 1 only becomes 2, so the return starts on the next stepPhase(2) call, for
                // example after handleTurn's stepPhase(1).
                phase = 2;
                return false;
            case 2:
                // The return target is the escort's own first waypoint; on arrival it turns round
                // and phase becomes 3, after which stepPhase(2) returns true at the top.
                pos = Board.waypoints[escort.slotCount][escort.facing][0];
                tx = pos[0] + Board.originX;
                ty = pos[1] + Board.originY;
                spd = doubleTile;
                escort.moveTowards(tx, ty, spd);
                if (Math.abs(escort.posX - tx) < 3 && Math.abs(escort.posY - ty) < 3) {
                    escort.teleport(tx, ty);
                    escort.setFacing(escort.facing < 2);
                    phase = 3;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Moves a unit home one tick at a time, but only while its aiTimer is 1; a null unit or any
     * other timer counts as done. It returns true on arrival, which is within 2 pixels, and then
     * snaps, turns, and either idles with velocity 5 or becomes a corpse if flag 0x40 is set.
     */
    private static boolean stepUnit(GameUnit unit) {
        int tx, ty;
        int[] pos;
        if (unit == null) return true;
        if (unit.aiTimer != 1) return true;
        unit.computeVelocity(7, 0, 0);
        unit.setFacing((unit.animation.flags & 2) == 0);
        pos = Board.waypoints[unit.slotCount][unit.facing][0];
        tx = pos[0] + Board.originX;
        ty = pos[1] + Board.originY;
        // The speed argument is screenWidth, six times the tileSize used for the unit elsewhere.
        unit.moveTowards(tx, ty, GameView.screenWidth);
        if (Math.abs(unit.posX - tx) < 2 && Math.abs(unit.posY - ty) < 2) {
            unit.teleport(tx, ty);
            unit.setFacing(unit.facing < 2);
            if ((unit.flags & 0x40) == 0) {
                unit.computeVelocity(5, 0, 0);
            } else {
                unit.becomeCorpse();
            }
            return true;
        }
        return false;
    }

    /**
     * Stores sub and starts its animation; units of type 61 skip the velocity changes, so only
     * case 4 affects them.
     */
    private void setSubstate(int sub) {
        this.substate = sub;
        switch (sub) {
            case 0:
                if (unit.typeId != 61) {
                    switch (mode) {
                        case 0:
                            unit.computeVelocity(6, 0, 16);
                            // The overlay is added once: scoutStage moves from 1 to 2 here.
                            if (scoutStage == 1) {
                                GameUnit ov = new GameUnit();
                                ov.flags |= 0x4000;
                                ov.setType(4);
                                ov.computeVelocity(41, 1, 16);
                                unit.setOverlay(ov);
                                scoutStage = 2;
                            }
                            break;
                        case 1:
                            if (tactic == 0) {
                                unit.computeVelocity(6, 0, 16);
                                Board.spawnEffect(unit.posX, unit.posY, frame, 4);
                            } else if (tactic == 1) {
                                unit.computeVelocity(9, 0, 16);
                            }
                            // helpOrder belongs to a unit with this unit's id, so its value is
                            // queued on this unit while its arg3 goes to byte 2 of the order's
                            // unit.
                            if (kind == 4 && helpOrder != null) {
                                unit.queueAction(helpOrder.arg2, 0, unit.facing > 1 ? 1 : 0, 1, 1);
                                PacketBuffer.writeByteAt(helpOrder.unit.attrs, 2, helpOrder.arg3);
                            }
                            if (followOrder != null) {
                                applyEffect(followOrder);
                            }
                            break;
                        case 3:
                            unit.computeVelocity(6, 0, 0);
                            // Mode 3 marks the unit with a fixed text label next to it.
                            Board.drawText(unit.posX - 10, unit.posY, "防御", 0);
                            break;
                        case 4:
                            unit.computeVelocity(14, 0, 0);
                            break;
                        case 7:
                            unit.computeVelocity(9, 0, 0);
                            break;
                        case 8:
                            unit.computeVelocity(5, 0, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                if (unit.typeId != 61) unit.computeVelocity(7, 0, 0);
                break;
            case 2:
                if (unit.typeId != 61) {
                    switch (mode) {
                        case 0:
                            unit.computeVelocity(8, 0, 16);
                            break;
                        case 1:
                            // In mode 1, units with sideIndex 0 or 3, or a hitCount of 2, use
                            // velocity 8 as mode 0 does; all others use 9.
                            if (unit.sideIndex == 3 || unit.sideIndex == 0 || unit.hitCount == 2) {
                                unit.computeVelocity(8, 0, 16);
                            } else {
                                unit.computeVelocity(9, 0, 16);
                            }
                            break;
                        default:
                            break;
                    }
                    if (plan == 2) Board.showPhase(0, 3);
                }
                break;
            case 3:
                if (unit.typeId != 61) unit.computeVelocity(5, 0, 0);
                break;
            // Units flagged 0x40 by applyAction case 1 become corpses here; stepUnit moves them
            // only while their aiTimer is 1.
            case 4:
                if ((unit.flags & 0x40) != 0) unit.becomeCorpse();
                else unit.computeVelocity(5, 0, 0);
                if (!isAtHome(unit)) stepUnit(unit);
                if (hasExit()) {
                    if ((escort.flags & 0x40) != 0) escort.becomeCorpse();
                    if (!isAtHome(escort)) stepUnit(escort);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles typeId 3: arg1 is a slot in subUnits, arg2 an icon index and arg3 the effect to
     * spawn. A new child replaces the slot only when that slot exists and still shows an icon;
     * otherwise it is appended, so with two entries and slot 5 it lands at index 2. Slot -2 only
     * plays the effect.
     */
    private static void applyTag(MessageData order) {
        if (order.typeId != 3) return;
        GameUnit unit = order.unit;
        int pos = order.arg1;
        int icon = order.arg2;
        int snd = order.arg3;
        if (icon >= 0 && pos >= 0) {
            Board.spawnEffect(unit.posX, unit.posY, snd, 3);
            if (unit.subUnits == null) unit.subUnits = new ObjectList(0);
            GameUnit child = new GameUnit();
            child.flags |= 0x1000;
            child.iconIndex = (byte) icon;
            child.flags |= 2;
            if (unit.subUnits.size > pos && ((GameUnit) unit.subUnits.get(pos)).iconIndex != -1) {
                unit.subUnits.set(child, pos);
            } else {
                unit.subUnits.add(child);
            }
        } else if (pos == -2) {
            Board.spawnEffect(unit.posX, unit.posY, snd, 3);
        } else if ((icon == -1 || icon == -2) && unit.subUnits != null && unit.subUnits.size > 0
                && pos < unit.subUnits.size && pos >= 0) {
            ((GameUnit) unit.subUnits.get(pos)).iconIndex = -1;
            ((GameUnit) unit.subUnits.get(pos)).flags &= ~2;
            unit.subUnits.removeAt(pos);
        }
    }

    /**
     * 消息邏輯核心：依序執行戰鬥中的動畫與技能清單。
     */
    private void processOrders(GameUnit actor) {
        // Callers refresh counts for the same actor first; handleTurn calls refreshCounts before
        // each processOrders.
        if (counts[0] == 0 && counts[1] == 0 && counts[2] == 0 && counts[3] == 0)
            return;

        // With plan 3 the banner is requested on every call that gets past the counts check.
        if (this.plan == 3) {
            Board.showPhase(1, 2);
        }

        // 前排清單
        for (int i = -1; ; ) {
            i++;
            if (frontOrders == null || i >= frontOrders.size) break;

            MessageData order = (MessageData) frontOrders.get(i);

            // 若動畫尚未結束且為連續 front logic 就先中斷
            boolean loopDone = actor.animation.loops >= actor.animation.maxLoops - 1;
            // With kind 3 and maxLoops 3, loopDone needs loops of at least 2; until then only
            // index 0 is handled per call.
            if (!loopDone && i > 0 && kind == 3) return;

            switch (order.typeId) {
                case 0:
                    // Slot is frontIndex plus frontSlot, both kept between calls; with kind 3 the
                    // first move uses slot 0, the next slot 2, then 4.
                    executeMove(order, frontIndex++ + frontSlot, 1);
                    if (kind == 3) {
                        frontOrders.removeAt(i);
                        frontSlot++;
                    }
                    break;
                case 1:
                    applyEffect(order);
                    break;
                case 2:
                    applyAction(order);
                    break;
                case 3:
                    applyTag(order);
                    break;
                case 4:
                    drawLabel(order, frontCount++);
                    if (kind == 3) frontOrders.removeAt(i);
                    break;
                case 5:
                    applyEffectOrder(order);
                    break;
                default:
                    break;
            }
        }

        // 後排清單
        for (int j = -1; ; ) {
            j++;
            if (backOrders == null || j >= backOrders.size) break;

            MessageData order = (MessageData) backOrders.get(j);
            switch (order.typeId) {
                case 0:
                    // Back moves use backIndex alone, so they stack downward across calls without
                    // the front list's extra skip.
                    executeMove(order, backIndex++, 1);
                    if (kind == 3) backOrders.removeAt(j);
                    break;
                case 1:
                    applyEffect(order);
                    break;
                case 2:
                    applyAction(order);
                    break;
                case 3:
                    applyTag(order);
                    break;
                case 4:
                    drawLabel(order, backCount++);
                    break;
                case 5:
                    applyEffectOrder(order);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Exact equality with the unit's first waypoint; it holds after arrival because every walk
     * home ends in teleport.
     */
    private static boolean isAtHome(GameUnit unit) {
        int[] pos = Board.waypoints[unit.slotCount][unit.facing][0];
        int tx = pos[0] + Board.originX;
        int ty = pos[1] + Board.originY;
        return unit.posX == tx && unit.posY == ty;
    }

    /**
     * Flushes both lists in one pass, without kind 3 removals or loop gating; the slot is the list
     * index, so front order 3 queues at -60 with scale -12.
     */
    private void processQueues() {
        for (int i = -1; frontOrders != null && ++i < frontOrders.size;) {
            MessageData order = (MessageData) frontOrders.get(i);
            switch (order.typeId) {
                case 0:
                    executeMove(order, i, 2);
                    break;
                case 1:
                    applyEffect(order);
                    break;
                case 2:
                    applyAction(order);
                    break;
                case 3:
                    applyTag(order);
                    break;
                case 4:
                    drawLabel(order, frontCount++);
                    break;
                case 5:
                    applyEffectOrder(order);
                    break;
                default:
                    break;
            }
        }
        for (int i = -1; backOrders != null && ++i < backOrders.size;) {
            MessageData order = (MessageData) backOrders.get(i);
            switch (order.typeId) {
                case 0:
                    executeMove(order, i, 1);
                    break;
                case 1:
                    applyEffect(order);
                    break;
                case 2:
                    applyAction(order);
                    break;
                case 3:
                    applyTag(order);
                    break;
                case 4:
                    drawLabel(order, backCount++);
                    break;
                case 5:
                    applyEffectOrder(order);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param order
     *            要執行的指令
     */
    private void applyAction(MessageData order) {
        // Handles typeId 2 by arg1: 1 marks the unit with flag 0x40, 12 restores it, and the
        // remaining cases play effects or set a board tile's aiTimer.
        if (order.typeId != 2) return;
        int type = order.arg1;
        GameUnit unit = order.unit;
        switch (type) {
            case 1:
                // Flag 0x40 is set in both branches; a unit already home becomes a corpse now,
                // while one still walking does so on arrival in stepUnit or setSubstate(4).
                if (isAtHome(unit)) unit.flags |= 0x40;
                else unit.flags |= 0x40;
                if (isAtHome(unit)) unit.becomeCorpse();
                break;
            case 8:
                Board.spawnEffect(unit.posX, unit.posY, 21, 4);
                Board.tiles[unit.slotCount][unit.facing].aiTimer = 2;
                break;
            case 9:
                Board.spawnEffect(unit.posX, unit.posY, 22, 4);
                break;
            case 12:
                // Start and end orders are matched by unit id; they supply the bytes written to
                // attrs 2 and 3 and the actions queued with directions 4 and 2.
                MessageData start = findOrder(startOrders, unit);
                MessageData end = findOrder(endOrders, unit);
                unit.computeVelocity(0, 0, 16);
                if (start != null) {
                    int vm = start.arg2;
                    int tm = start.arg3;
                    PacketBuffer.writeByteAt(unit.attrs, 2, tm);
                    unit.queueAction(vm, 0, unit.facing > 1 ? 1 : 0, 4, -1);
                }
                if (end != null) {
                    int vm = end.arg2;
                    int tm = end.arg3;
                    PacketBuffer.writeByteAt(unit.attrs, 3, tm);
                    unit.queueAction(vm, 0, unit.facing > 1 ? 1 : 0, 2, -1);
                }
                // A unit of type 61 takes back the type held in sideIndex, and units with flag 4
                // reload their attributes from dataWord.
                if (unit.typeId == 61) {
                    unit.setType(unit.sideIndex);
                }
                if ((unit.flags & 4) != 0) {
                    unit.setAttributes(unit.dataWord);
                }
                unit.flags &= ~0x40;
                unit.computeVelocity(5, 0, 0);
                break;
            case 14:
                Board.spawnEffect(unit.posX, unit.posY, 18, 0);
                break;
            case 15:
                Board.spawnEffect(unit.posX, unit.posY, 19, 2);
                break;
            case 16:
                Board.spawnEffect(unit.posX, unit.posY, 20, 2);
                break;
            case 17:
                // Read back by mode 7 in update.
                pendingTarget = Board.tiles[anchor.slotCount][anchor.facing];
                pendingTarget.aiTimer = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Runs one tick of substates 0 to 4 for mode 0, and for mode 1 with tactic 0; mode 1 hands
     * substate 2 to handleTurn.
     */
    private void updateState() {
        switch (substate) {
            case 0: // 等待移動
                stepPhase(0);
                if ((unit.animation.flags & 8) != 0) {
                    boolean ready = hasExit();
                    // Without an exit, phase stays 0 and this passes at once; with one, it waits
                    // until the escort reaches the anchor (phase 1).
                    if ((ready ? 1 : 0) == this.phase) {
                        if (guardLevel == 0) {
                            // Only an unguarded unit that is at home together with its anchor
                            // walks to the anchor first; any other unit acts in place.
                            if (isAtHome(anchor) && isAtHome(unit)) setSubstate(1);
                            else setSubstate(2);
                        } else {
                            setSubstate(2);
                        }
                    }
                }
                break;
            case 1: { // 到指定位置
                // Units with hitCount 2 stop 75 pixels short along x.
                int hit = unit.hitCount == 2 ? 75 : 0;
                int[] pos = Board.waypoints[anchor.slotCount][anchor.facing][1];
                int x = pos[0] + Board.originX - hit;
                int y = pos[1] + Board.originY;
                int spd = tileSize;
                unit.moveTowards(x, y, spd);
                if (Math.abs(unit.posX - x) < 3 && Math.abs(unit.posY - y) < 3) {
                    unit.teleport(x, y);
                    setSubstate(2);
                }
                break;
            }
            case 2: // 處理命令
                switch (mode) {
                    case 0:
                        // These orders run on every tick while counts is non-zero, all in layout 0
                        // with the list index as slot.
                        unit.animation.render(1, counts);
                        if (!(counts[0] == 0 && counts[1] == 0 && counts[2] == 0
                                && counts[3] == 0)) {
                            for (int i = -1; frontOrders != null && ++i < frontOrders.size;) {
                                MessageData o = (MessageData) frontOrders.get(i);
                                switch (o.typeId) {
                                    case 0:
                                        executeMove(o, i, 0);
                                        break;
                                    case 1:
                                        applyEffect(o);
                                        break;
                                    case 2:
                                        applyAction(o);
                                        break;
                                    case 3:
                                        applyTag(o);
                                        break;
                                    case 4:
                                        drawLabel(o, frontCount++);
                                        break;
                                    case 5:
                                        applyEffectOrder(o);
                                        break;
                                }
                            }
                            for (int i = -1; backOrders != null && ++i < backOrders.size;) {
                                MessageData o = (MessageData) backOrders.get(i);
                                switch (o.typeId) {
                                    case 0:
                                        executeMove(o, i, 0);
                                        break;
                                    case 1:
                                        applyEffect(o);
                                        break;
                                    case 2:
                                        applyAction(o);
                                        break;
                                    case 3:
                                        applyTag(o);
                                        break;
                                    case 4:
                                        drawLabel(o, backCount++);
                                        break;
                                    case 5:
                                        applyEffectOrder(o);
                                        break;
                                }
                            }
                        }
                        if ((unit.animation.flags & 8) != 0) {
                            if (isAtHome(unit)) setSubstate(4);
                            else setSubstate(3);
                            // setState(2) starts the next battle step while this unit is still in
                            // substate 3 or 4.
                            setState(2);
                        }
                        stepPhase(1);
                        break;
                    case 1:
                        handleTurn();
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // The walk animation is restarted only when it is not already running.
                if (unit.animation.startOffset != 7) {
                    unit.computeVelocity(7, 0, 0);
                    unit.setFacing((unit.animation.flags & 2) == 0);
                }
                stepPhase(2);
                int[] tp = Board.waypoints[unit.slotCount][unit.facing][0];
                int tx = tp[0] + Board.originX;
                int ty = tp[1] + Board.originY;
                int spd = tileSize;
                unit.moveTowards(tx, ty, spd);
                if (Math.abs(unit.posX - tx) < 2 && Math.abs(unit.posY - ty) < 2) {
                    unit.teleport(tx, ty);
                    unit.setFacing(unit.facing < 2);
                    // This local hides the field: the unit enters substate 4 only after the escort
                    // is home (phase 3), or at once without an escort.
                    int phase = hasExit() ? 3 : 0;
                    if (phase == this.phase) setSubstate(4);
                }
                break;
            case 4:
                // Finishing needs both the unit at home and stepPhase(2) reporting the escort
                // done.
                if (isAtHome(unit) && stepPhase(2)) setState(3);
                break;
            default:
                break;
        }
    }

    /**
     * Handles typeId 5: arg1 is an effect code, arg2 picks an animation flag, and arg3 is the
     * effect to spawn. Codes -1 and -2 only clear flag 2 on overlayA; codes 0 to 75 replace
     * overlayA with a new effect, and other codes only spawn the effect, so code 80 leaves the
     * overlay alone.
     */
    private static void applyEffectOrder(MessageData order) {
        if (order.typeId != 5) return;
        int code = order.arg1;
        int flag = order.arg2;
        int snd = order.arg3;
        GameUnit unit = order.unit;
        if (code == -1 || code == -2) {
            if (unit.overlayA != null) unit.overlayA.flags &= ~2;
            return;
        }
        Board.spawnEffect(unit.posX, unit.posY, snd, 3);
        boolean facing = unit.facing < 2;
        if (code >= 0 && code < 76) {
            GameUnit fx = new GameUnit();
            fx.flags |= 0x2000;
            fx.setType(4);
            fx.computeVelocity(code, 0, 0);
            fx.setFacing(facing);
            switch (flag) {
                case 1:
                    fx.animation.flags |= 0x10;
                    break;
                case 2:
                    fx.animation.flags |= 0x80;
                    break;
                default:
                    break;
            }
            if (unit.overlayA != null) unit.overlayA = null;
            unit.overlayA = fx;
        }
    }

    private void handleTurn() {
        // Any input other than action 13 ends the turn at once and sets idleTicks to 4, so the
        // idle flush follows about ten ticks later; the unit then goes home like after any turn.
        if (GameView.peekAction() != 13) {
            if (isAtHome(unit) && stepPhase(2)) setSubstate(4);
            else setSubstate(3);
            setState(2);
            idleTicks = 4;
            return;
        }
        stepPhase(1);
        // For kind 4 a trap unit is built on each call, but it is attached only on frame 8 of
        // animation 0.
        if (kind == 4) {
            GameUnit trap = new GameUnit();
            trap.flags |= 0x8000;
            trap.setType(4);
            trap.computeVelocity(16, 0, 16);
            if (unit.animation.index == 0 && unit.animation.position == 8) {
                unit.overlayC = trap;
            }
        }
        refreshCounts(unit);
        if (!(counts[0] == 0 && counts[1] == 0 && counts[2] == 0 && counts[3] == 0)) {
            // Tactic 0 plans and processes orders on every tick while counts is non-zero; if no
            // order qualifies, the turn ends and the unit heads home.
            if (tactic == 0) {
                planMoves(level, kind);
                if (targetIndex == -1) {
                    if (isAtHome(unit) && stepPhase(2)) setSubstate(4);
                    else setSubstate(3);
                    setState(2);
                    return;
                }
                focus = tail(orders[targetIndex].unit);
            }
            if (tactic == 0) processOrders(unit);
        }
        // focusPhase goes 0, then 1 (focus chosen), then 2 (focus finished); this keeps the
        // planning step from running twice.
        if ((unit.animation.flags & 8) != 0 && focusPhase == 0) {
            // Tactic 1 plans once, after the unit's animation sets flag 8, and then replays the
            // focus's orders on later ticks.
            if (tactic == 1) Board.spawnEffect(unit.posX, unit.posY, frame, 4);
            planMoves(level, kind);
            if (targetIndex == -1) {
                if (isAtHome(unit) && stepPhase(2)) setSubstate(4);
                else setSubstate(3);
                setState(2);
                return;
            }
            focus = tail(orders[targetIndex].unit);
            focusPhase = 1;
        }
        if (tactic == 1 && focus != null && focusPhase == 1) {
            refreshCounts(focus);
            processOrders(focus);
        }
        if (focus != null && (focus.animation.flags & 8) != 0 && focus.animation.isFinished()) {
            focusPhase = 2;
            if (plan == 4) Board.showPhase(1, 3);
            // Here stepPhase(2) runs before the home check, so the escort moves even while the
            // unit is away; elsewhere the home check comes first and can skip it.
            if (stepPhase(2) && isAtHome(unit)) setSubstate(4);
            else setSubstate(3);
            setState(2);
        }
    }

    /**
     * Advances the controller one tick and returns its state. States 1 and 2 run per-mode logic;
     * modes 3, 4 and 8 flush the queues once the unit's animation sets flag 8, mode 5 just
     * finishes then, and mode 2 finishes at once.
     */
    public final int update() {
        if (state == 1 || state == 2) {
            switch (mode) {
                case 0:
                    updateState();
                    break;
                case 1:
                    switch (tactic) {
                        case 0:
                            updateState();
                            break;
                        case 1:
                            switch (substate) {
                                case 0:
                                    stepPhase(0);
                                    // Without an exit, phase is 0 and handleTurn runs every tick;
                                    // with one, it runs through phases 0 to 2 and stops once the
                                    // escort is home.
                                    if ((hasExit() ? 2 : 0) >= phase) handleTurn();
                                    break;
                                case 3:
                                    // A turn that ended away from home walks back first.
                                    updateState();
                                    break;
                                case 4:
                                    if (stepPhase(2)) setState(3);
                                    break;
                            }
                            break;
                    }
                    break;
                case 2:
                    setState(3);
                    break;
                case 3:
                    if ((unit.animation.flags & 8) != 0) {
                        processQueues();
                        setState(3);
                    }
                    break;
                case 4:
                    if ((unit.animation.flags & 8) != 0) {
                        processQueues();
                        setState(3);
                    }
                    break;
                case 5:
                    if ((unit.animation.flags & 8) != 0) setState(3);
                    break;
                case 7:
                    // The effect goes to the anchor only when pendingTarget is set; stage 1 then
                    // records that it was made.
                    if (stage == 0 && (unit.animation.flags & 8) != 0) {
                        GameUnit fx = new GameUnit();
                        fx.flags |= 0x800;
                        fx.setType(4);
                        fx.computeVelocity(33, 0, 16);
                        if (pendingTarget != null) anchor.setTarget(fx);
                        stage = 1;
                    }
                    // The wait ends when the anchor has no target left, or at once when
                    // pendingTarget is set; both are then cleared for the next use.
                    if (stage == 1 && (anchor.targetUnit == null || pendingTarget != null)) {
                        processQueues();
                        setState(3);
                        stage = 0;
                        pendingTarget = null;
                    }
                    break;
                case 8:
                    if ((unit.animation.flags & 8) != 0) {
                        processQueues();
                        setState(3);
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs until setState(3); every tick that reaches it counts, whatever the state.
        if (!stopped) {
            tickCount++;
            // tickCount is a byte and wraps from 127 to -128, but Java's remainder still hits zero
            // at multiples of ten such as -120, so counting goes on. From zero, the flush starts
            // after 50 ticks and then repeats every tick until both walks end.
            if (tickCount % 10 == 0) idleTicks++;
            if (idleTicks >= 5) {
                processQueues();
                if (stepUnit(unit) && stepPhase(2)) setState(3);
            }
        }
        return state;
    }

    /**
     * Only a plan still at 0 changes: level 17 then gives plan 4 and level 27 plan 3, while a plan
     * already set, for example 1 or 2 by buildOrderLists, is kept.
     */
    final void classifyLevel() {
        for (int i = -1; ++i < trainingLevels.length;) {
            if (this.level == trainingLevels[i] && this.plan == 0) {
                this.plan = 3;
            }
        }
        for (int i = -1; ++i < bonusLevels.length;) {
            if (this.level == bonusLevels[i] && this.plan == 0) {
                this.plan = 4;
            }
        }
    }

    public final void setState(int state) {
        this.state = state;
        // State 3 stops idle counting and sends the anchor one step toward home, if it is away and
        // its aiTimer is 1.
        if (this.state == 3) {
            stopped = true;
            if (!isAtHome(anchor)) stepUnit(anchor);
        }
        switch (state) {
            case 1:
                // With no unit to drive, the controller finishes at once.
                if (unit != null) setSubstate(0);
                else setState(3);
                break;
            case 2:
                StateNode battle = this.battle;
                battle.index++;
                // The index is kept on the last step: with three steps and index 2 it goes to 3
                // and back to 2, and no step is started.
                if (battle.index >= battle.steps.length) battle.index--;
                else battle.steps[battle.index].setState(1);
                stepPhase(2);
                break;
            default:
                break;
        }
    }

    /**
     * True when an escort exists or an exit order was found; stepPhase and updateState use it to
     * decide whether to wait for the escort.
     */
    public final boolean hasExit() {
        return exitOrder != null || escort != null;
    }

    /**
     * Does nothing without both unit and anchor, which leaves the front and back lists null. The
     * front and back lists are rebuilt on each call, while the start and end lists are created
     * only once and then added to.
     */
    final void buildOrderLists() {
        if (unit == null || anchor == null) {
            return;
        }
        frontOrders = new ObjectList(0);
        backOrders = new ObjectList(0);
        for (int i = -1; orders != null && ++i < orders.length;) {
            // Start and end orders are taken before the unit check, so they may belong to any
            // unit.
            if (orders[i].typeId == 0 && orders[i].arg1 == 8) {
                if (startOrders == null) {
                    startOrders = new ObjectList(0);
                }
                startOrders.add(orders[i]);
            } else if (orders[i].typeId == 1 && orders[i].arg1 == 8) {
                if (endOrders == null) {
                    endOrders = new ObjectList(0);
                }
                endOrders.add(orders[i]);
            } else if (orders[i].unit.id != unit.id) {
                // For kind 1, each other unit after the first front order is marked waiting once,
                // with stepCount three times its index; the order at index 4 gives 12.
                if (frontOrders.size > 0 && kind == 1 && !orders[i].unit.waiting) {
                    orders[i].unit.waiting = true;
                    orders[i].unit.stepCount = i * 3;
                }
                // A typeId 6 order becomes the exit, and its unit becomes the escort, instead of
                // joining frontOrders; the last one wins.
                if (orders[i].typeId == 6) {
                    exitOrder = orders[i];
                    escort = orders[i].unit;
                } else {
                    frontOrders.add(orders[i]);
                }
                // A typeId 0, arg1 1 order sets plan 1 and stops later plan changes, so it
                // overrides a plan 2 set by an earlier arg1 3 order.
                if (orders[i].typeId == 0 && orders[i].arg1 == 1 && scoutStage == 0) {
                    scoutStage = 1;
                    plan = 1;
                } else if (orders[i].arg1 == 3 && scoutStage == 0) {
                    plan = 2;
                }
            } else if (kind == 4 && orders[i].typeId == 0 && orders[i].arg1 == 6) {
                helpOrder = orders[i];
            } else if (mode == 1 && orders[i].typeId == 1 && orders[i].arg2 < 0) {
                followOrder = orders[i];
            } else {
                backOrders.add(orders[i]);
            }
        }
    }
}
