/*
 * Shared static state and per-screen hooks for GameView. connect() resets and reconfigures the
 * single shared channel, starts an IoThread on it, arms the countdown and pushes screen 1.
 * updateScreen1 pops back once countdownActive is false. tick() stamps Clock.currentTime each
 * frame; when the channel reports kicked, it also clears the screen stack down to screen 0.
 * openScreen0 loads the sprite cache and the server address only once, guarded by
 * Culler.spriteCache being null. Screen 13 polls the battle node until it evaluates to 2.
 */
package unnamed;

import xc.yi.XiyouActivity;

/**
 * The screen hooks GameView runs for each screen id on its stack, and the connection they share.
 * 0 title, 1 waiting for the server, 7 map change, 8 map, 12 forms, 13 battle.
 */
public final class GameLogic {

    public static int screenMode;
    public static int countdown;
    public static boolean countdownActive;
    public static boolean levelIconVisible;
    public static Clock clock;
    /**
     * The channel is never replaced; each connect() resets and reconfigures this same object.
     */
    public static final GameChannel connection = new GameChannel();
    /**
     * Filled from string resources the first time openScreen0 loads the sprite cache; connect()
     * copies both into the channel.
     */
    public static String host;
    public static int port;
    public static StateNode battle;
    static TitleScreen title;

    /**
     * Starts a connection to the game server named by the settings; screen 1 waits for its answer.
     */
    public static void connect() {
        // Queues are reset and host, port and type are set before the IoThread is created, so the
        // thread starts on the new settings.
        connection.resetQueues();
        connection.host = host;
        connection.port = port;
        connection.setType("socket");
        // Set before the thread starts, because updateScreen0 reads enabled to refuse a second
        // connect while one is open.
        connection.enabled = true;
        new IoThread(connection).start();
        levelIconVisible = true;
        countdown = 150;
        countdownActive = true;
        GameView.pushAction((byte) 1, 0x10);
    }

    public static void tick() {
        Clock.currentTime = System.currentTimeMillis();
        // The flag is cleared first so this reset runs once per kick, then the whole stack is
        // replaced by the title screen.
        if (connection.kicked) {
            connection.kicked = false;
            connection.enabled = false;
            Session.connected = false;
            GameView.clearActions();
            GameView.pushAction((byte) 0, 0);
        }
    }

    public static void afterScreenUpdate(final int id) {
        // Fires only when screen 8 is both the hook's own id and the top of the stack and key 4 is
        // in state 1, so it does nothing while another screen covers the map.
        if (id == 8 && id == GameView.peekAction() && GameView.getKeyState(4) == 1) {
            XiyouActivity.getInstance().sendHandlerMessage(2, null);
        }
    }

    public static void openScreen0() {
        // Only the first title opening loads these; later openings, such as after a kick, reuse
        // the cached sheets.
        if (Culler.spriteCache == null) {
            host = XiyouActivity.getInstance().getString(xc.yi.R.string.host);
            port = Integer.parseInt(XiyouActivity.getInstance().getString(xc.yi.R.string.port));
            final SpriteCache cache = new SpriteCache("/sprite.bin", "/sprite_img.bin");
            cache.loadFrames(new int[] { 0 });
            cache.loadImages(new int[] { 0 });
            Culler.spriteCache = cache;
            Culler.skillSheet = Culler.getImage(4);
            Culler.itemSheet = Culler.getImage(11);
            final Image star = Culler.getImage(10);
            // The star sheet is kept at half scale; a missing image stays null.
            Culler.starImage = star == null ? null : new Image(BitmapUtil.scale(star.bitmap, 0.5F));
            Culler.backdrop = Culler.getImage(56);
            Culler.defaultImage = Culler.getImage(57);
            Culler.portraitSheet = Culler.getImage(58);
            Culler.slotBackground = Culler.getImage(59);
            Culler.lockedIcon = Culler.getImage(60);
            Culler.iconSheet = Culler.getImage(61);
        }
        final TitleScreen t = new TitleScreen();
        // title is assigned only after loading and the curtain reset; until then drawScreen0 draws
        // just the black fill and curtain.
        t.load();
        ScreenCurtain.resetCurtain();
        title = t;
    }

    public static void updateScreen0() {
        if (GameView.getKeyState(4) == 1) {
            XiyouActivity.getInstance().sendHandlerMessage(2, null);
        } else if (!connection.enabled && (GameView.getKeyState(23) == 1 || GameView.getTouchState() == -1)) {
            // the title stays under the server's pages: it starts a connection only when none is open
            connect();
        }
    }

    public static void drawScreen0(final Painter g) {
        g.setColor(0);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        final TitleScreen t = title;
        if (t != null) {
            g.drawImage(t.titleImage, 0, 0);
            // Centres the bar, e.g. width 480 and bar 300 give (480 - 300) >> 1 = 90; the cursor
            // sits directly left of it at 90 minus its own width.
            final int barX = (GameView.screenWidth - t.cursorBarImage.bitmap.getWidth()) >> 1;
            g.drawImage(t.cursorBarImage, barX, t.titleY);
            g.drawImage(t.cursorImage, barX - t.cursorImage.bitmap.getWidth(), t.titleY);
        }
        ScreenCurtain.drawCurtainOpen(g);
    }

    public static void closeScreen0() {
        title = null;
    }

    public static void updateScreen1() {
        // While countdownActive holds, the screen just waits; once it turns false the waiting
        // screen is popped and the failure message shown.
        if (!countdownActive) {
            GameView.popAction();
            Culler.showMessage("服务器连不通！");
        }
    }

    public static void closeScreen1() {
        levelIconVisible = false;
    }

    public static void openScreen7() {
        levelIconVisible = true;
    }

    public static void updateScreen7() {
    }

    public static void drawScreen7(final Painter g) {
        g.setColor(0);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
    }

    public static void closeScreen7() {
        levelIconVisible = false;
    }

    public static void updateScreen8() {
        TileMapRenderer.clearQueue();
        Culler.units.updateTree(Culler.units.root);
        TileMapRenderer.centerOn(Culler.player, false);
        SkillSlot.useSlots(1);
    }

    public static void drawScreen8(final Painter g) {
        TileMapRenderer.draw(g);
        TileMapRenderer.drawSprites(g);
        Minimap.drawMinimap(g);
        ChatOverlay.drawChat(g);
        ChatOverlay.drawPauseNotice(g);
    }

    public static void closeScreen8() {
        TileMapRenderer.clearQueue();
    }

    public static void updateScreen12() {
        final Form f = clock.getTopForm();
        // With no form left, screen 12 removes itself rather than drawing an empty layer.
        if (f == null) {
            GameView.popAction();
            return;
        }
        final int touch = GameView.getTouchState();
        // Touch state 1 passes the touch point to onResize, state 3 scrolls by the touch Y; a
        // pressed key is handled as well in the same frame.
        if (touch == 1) {
            f.onResize(GameView.getTouchX(), GameView.getTouchY());
        } else if (touch == 3) {
            f.scrollBy(GameView.getTouchY());
        }
        final int k = GameView.findPressedKey();
        if (k >= 0) {
            f.onChange(k);
        }
    }

    public static void drawScreen12(final Painter g) {
        final ObjectList forms = clock.forms;
        for (int i = 0; i < forms.size; i++) {
            ((Form) forms.get(i)).updateScroll(g);
        }
    }

    public static void closeScreen12() {
        // Closing drops every form, not only the top one, and resets Form's shared state.
        clock.forms.clear();
        Form.resetState();
    }

    public static void openScreen13() {
        ScreenCurtain.resetCurtain();
    }

    public static void updateScreen13() {
        // A result of 2 ends the played round: the node is dropped, cooldowns tick once and Board
        // returns to phase 1.
        if (battle != null && battle.evaluate() == 2) {
            battle = null;
            SkillSlot.tickCooldowns();
            Board.phase = 1;
        }
        // When no round plays and Board is ending, the screen pops before effects or slots update
        // that frame.
        if (battle == null && Board.ending) {
            GameView.popAction();
            return;
        }
        Board.tickEffects();
        Board.update();
        SkillSlot.useSlots(0);
    }

    public static void drawScreen13(final Painter g) {
        Board.drawTexts(g);
        // Centres the 350-wide panel 40 pixels above the bottom, e.g. width 800 gives x = 225.
        SkillSlot.drawPanel(g, (GameView.screenWidth - 350) >> 1, GameView.screenHeight - 40);
    }

    public static void closeScreen13() {
        Board.end();
        battle = null;
    }

    public static void openScreen3() {
    }

    public static void updateScreen3() {
    }

    public static void drawScreen3(final Painter g) {
    }

    public static void closeScreen3() {
    }

    public static void openScreen4() {
    }

    public static void updateScreen4() {
    }

    public static void drawScreen4(final Painter g) {
    }

    public static void closeScreen4() {
    }

    public static void openScreen9() {
    }

    public static void updateScreen9() {
    }

    public static void drawScreen9(final Painter g) {
    }

    public static void closeScreen9() {
    }
}
