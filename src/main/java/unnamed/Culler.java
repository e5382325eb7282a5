package unnamed;

import java.util.Hashtable;

import xc.yi.XiyouActivity;

/**
 * Shared game state and the small helpers the map, the HUD and the forms call on it.
 */
public final class Culler {

    public static BattleUnit player;
    public static String playerName = "";
    public static final NodeTree units = new NodeTree();
    public static final PacketBuffer packetReader = new PacketBuffer(1);
    public static SpriteCache spriteCache;
    public static TextMetrics textMetrics = new TextMetrics();
    public static int currentMap;
    public static byte[] mapData;
    public static final Hashtable mapCache = new Hashtable();
    public static int loadedResources;
    public static MapView current;
    public static boolean autoMode;
    public static boolean hintBlinkDisabled;
    /**
     * Four empty hints until the server sends IN_HINTS.
     */
    public static String[] hintTexts = { "", "", "", "" };
    public static final StringBuffer hexBuffer = new StringBuffer();
    public static final StringBuffer textBuffer = new StringBuffer();
    public static Image backdrop, defaultImage, portraitSheet, starImage, iconSheet, itemSheet, skillSheet, lockedIcon,
            slotBackground;
    /**
     * All eight option bits start on.
     */
    public static int options = 0xFF;
    public static int notices;

    private static final Image[] images = new Image[64];

    /**
     * The map as a form's map element shows it: the tiles and units of the current map.
     */
    public static final class MapView {
        public final void draw(final Painter g) {
            TileMapRenderer.draw(g);
            // the world screen beneath has already drawn, and so emptied, this tick's sprite queue
            TileMapRenderer.clearQueue();
            queueUnits(units.root);
            TileMapRenderer.drawSprites(g);
        }

        /** Queues the tree's units on show, as NodeTree.updateTree does, without stepping them. */
        private static void queueUnits(final GameUnit unit) {
            if (unit != null) {
                // Both branches are queued before the unit itself.
                queueUnits(unit.owner);
                queueUnits(unit.nextFree);
                NodeTree.queueSprite(unit);
            }
        }

        public final void update() {
            GameLogic.updateScreen8();
        }
    }

    /**
     * Numbered UI image ui&lt;id&gt;.png, loaded once; null when the asset is missing.
     */
    public static Image getImage(final int id) {
        // id must be 0 to 63. A missing asset leaves null, so it is tried again on every call.
        if (images[id] == null) {
            images[id] = Image.load("/ui" + id + ".png");
        }
        return images[id];
    }

    public static Image[] loadImages(final String prefix, final Image[] imgs, final int[] ids, final int kind) {
        for (int i = 0; i < ids.length; i++) {
            // Only empty entries are loaded, and imgs must be at least as long as ids.
            if (imgs[i] == null) {
                imgs[i] = Image.load(prefix + ids[i] + ".png");
            }
        }
        return imgs;
    }

    public static int parseColor(final String hex, final int dflt) {
        try {
            // For example "ff8000" gives 0xff8000, while null or a non-hex digit gives dflt.
            return Integer.parseInt(hex, 16);
        } catch (final NumberFormatException e) {
            return dflt;
        }
    }

    public static boolean isOptionOn(final int bit) {
        return (options & bit) != 0;
    }

    public static boolean hasNews(final int bit) {
        return (notices & bit) != 0;
    }

    public static void setNews(final int bit, final boolean on) {
        notices = on ? notices | bit : notices & ~bit;
    }

    /**
     * Terrain type 0 blocks.
     */
    public static boolean isWalkable(final int tx, final int ty) {
        return TileMapRenderer.getTileType(tx, ty) != 0;
    }

    public static boolean isOnScreen(final int camX, final int camY, final GameUnit u) {
        final int x = u.posX - camX;
        final int y = u.posY - camY;
        // A 64 px margin on every side, so units partly off screen still count.
        return x >= -64 && x <= GameView.screenWidth + 64 && y >= -64 && y <= GameView.screenHeight + 64;
    }

    /**
     * Moves the unit on to the next node of its path, or back towards its start.
     */
    public static void nextWaypoint(final GameUnit u) {
        if (u.moveTarget != null && u.moveTarget.next != null) {
            final PathNode n = u.moveTarget.next;
            // The used node is cut off from the rest of the path before it is released.
            u.moveTarget.next = null;
            PathFinder.releaseNode(u.moveTarget);
            u.moveTarget = n;
            // Tiles are 16 px, and the target is 8 px in and 12 px down within the tile: tile 3,5
            // gives 56,92.
            u.targetX = (n.x << 4) + 8;
            u.targetY = (n.y << 4) + 12;
        } else {
            u.targetX = u.startX;
            u.targetY = u.startY;
        }
    }

    /**
     * Before a map change: no target and no contact, as when the player leaves an NPC (GameUnit.update).
     */
    public static void clearState() {
        // Here the player in attackTarget stands for no target, as the method comment says.
        BattleUnit.attackTarget = player;
        player.cooldown = 0;
        BattleUnit.chosenTarget = null;
    }

    public static void showMessage(final String m) {
        XiyouActivity.getInstance().sendTextMessage(m);
    }

    public static void openMenu(final String name) {
        final WindowPanel p = new WindowPanel("/" + name + ".xml");
        p.screen = GameLogic.clock;
        GameLogic.clock.showPopup(p);
    }

    public static void resetSelection() {
        GameView.resetTouch();
        GameView.clearKeys();
    }

    /**
     * The player's tile position, right-aligned under the minimap.
     */
    public static void drawHud(final Painter g, final int y) {
        // A shift by 4 turns pixels into 16 px tiles, so 100,200 shows as 6,12.
        final String s = (player.posX >> 4) + "," + (player.posY >> 4);
        g.drawTextAt(s, GameView.screenWidth - TextMetrics.hintFont.stringWidth(s) - 10, y, 0);
    }
}
