package unnamed;

/**
 * Scrolling tile-map renderer. Static state only. The map is cached in a wrapping off-screen
 * buffer (tileBuffer), and only newly exposed tile rows and columns are redrawn as the camera
 * moves.
 */
public final class TileMapRenderer {
    public static byte flags;
    public static int mapPixelWidth;
    private static Painter viewBuffer;
    public static Image tileBuffer;
    private static boolean dirty;
    private static byte[] tileData;
    public static int[] tileIds;
    public static Image[] tileImages;
    public static int mapPixelHeight;
    private static byte[] tileLookup;
    public static int[] tileSubset;
    public static int cameraX;
    private static byte[] tileSizes;
    public static int cameraY;
    public static int frameCount;
    public static int cellWidth;
    public static int cellHeight;
    public static int startX;
    public static int startY;
    public static int endX;
    public static int endY;
    public static int zoomShift;
    public static int viewWidth;
    public static int viewHeight;
    public static int mapWidthTiles;
    public static int mapHeightTiles;
    public static int zoomLevel;
    public static int tileStep;
    public static int queueSize;
    public static int scrollSteps;
    public static GameUnit[] spriteQueue = new GameUnit[50];
    /** Cleared on a map change; nothing reads it. */
    public static Object selection;

    public static final int getTileType(int x, int y) {
        int type;
        if (x >= 0 && x < mapWidthTiles && y >= 0 && y < mapHeightTiles) {
            // Each cell takes 3 bytes: ground tile, overlay tile, attributes. The top nibble of
            // the attribute byte is the type. Example: attribute 0x5A gives type 5. Cells outside
            // the map are type 0.
            type = (tileData[3 * (mapWidthTiles * y + x) + 2] & 0xFF) >> 4;
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * Parses a map blob and returns the offset of its command-count byte. With checkCamera false,
     * the tables from the previous call are reused and only offsets are recomputed, so a true call
     * must come first.
     */
    public static final int loadMap(final byte[] tileData, final boolean checkCamera) {
        // Any existing map state invalidates the shared map cache.
        if (TileMapRenderer.tileData != null || TileMapRenderer.tileLookup != null || TileMapRenderer.tileSizes != null) {
            Culler.mapCache.clear();
        }
        if (checkCamera) {
            // Bit 0x8 records a full load, which refresh() checks before reloading images.
            flags |= 0x8;
        } else {
            flags &= 0xFFFFFFF7;
        }
        if (checkCamera) {
            // Old tables are dropped before the new ones are allocated so that both never have to
            // fit in memory at once.
            TileMapRenderer.tileData = null;
            tileLookup = null;
            tileSizes = null;
            DeviceInfo.collectGarbage();
            Thread.yield();
        }
        final byte tileSize = tileData[0];
        final byte tileStep = tileData[1];
        // The off-screen buffer is rebuilt only when the tile dimensions change.
        if (tileSize != zoomLevel || tileStep != TileMapRenderer.tileStep) {
            zoomLevel = tileSize;
            TileMapRenderer.tileStep = tileStep;
            // Rounds screen size plus two tiles up to a tile multiple. This assumes zoomLevel is a
            // power of two. Example: screen 240, tile 16 gives 271 & ~15 = 256.
            cellWidth = (GameView.screenWidth + (zoomLevel << 1) - 1 & ~(zoomLevel - 1));
            cellHeight = (GameView.screenHeight + (TileMapRenderer.tileStep << 1) - 1 & ~(TileMapRenderer.tileStep - 1));
            // A new buffer has undefined contents, so dirty forces a full redraw on the next
            // draw().
            tileBuffer = Image.create(cellWidth, cellHeight);
            viewBuffer = tileBuffer.getGraphics();
            TileMapRenderer.dirty = true;
        }
        // zoomShift = floor(log2(zoomLevel))
        int tileWidth;
        int tileHeight;
        // Binary search over bit positions. Example: zoomLevel 16 gives zoomShift 4, and 24 also
        // gives 4.
        if (zoomLevel >= 65536) {
            tileWidth = 16;
            tileHeight = 16777216;
        } else {
            tileWidth = 0;
            tileHeight = 256;
        }
        if (zoomLevel >= tileHeight) {
            tileWidth += 8;
            tileHeight <<= 4;
        } else {
            tileHeight >>= 4;
        }
        if (zoomLevel >= tileHeight) {
            tileWidth += 4;
            tileHeight <<= 2;
        } else {
            tileHeight >>= 2;
        }
        if (zoomLevel >= tileHeight) {
            tileWidth += 2;
            tileHeight <<= 1;
        } else {
            tileHeight >>= 1;
        }
        if (zoomLevel >= tileHeight) {
            ++tileWidth;
        }
        zoomShift = tileWidth;
        mapWidthTiles = (tileData[2] & 0xFF);
        mapHeightTiles = (tileData[3] & 0xFF);
        mapPixelWidth = mapWidthTiles << zoomShift;
        mapPixelHeight = mapHeightTiles << zoomShift;
        frameCount = tileData[4];
        if (checkCamera) {
            // The grid holds width*height*(frameCount+1) bytes. This matches 3 bytes per cell only
            // when frameCount is 2.
            TileMapRenderer.tileData = new byte[mapWidthTiles * mapHeightTiles * (frameCount + 1)];
            System.arraycopy(tileData, 5, TileMapRenderer.tileData, 0, TileMapRenderer.tileData.length);
        }
        // The blob offset is derived from the stored grid length. When checkCamera is false, this
        // relies on the grid from the earlier load being the same size.
        tileHeight = TileMapRenderer.tileData.length + 5;
        final byte tileIds = tileData[tileHeight++];
        if (checkCamera) {
            // Pairs per sheet: [tile height, frames per row]. The second slot is filled in
            // refresh() once image widths are known.
            tileSizes = new byte[tileIds << 1];
            for (int i = -1; ++i < tileIds; ++tileHeight) {
                tileSizes[i << 1] = tileData[tileHeight];
            }
        } else {
            tileHeight += tileIds;
        }
        if (checkCamera) {
            final int[] tileIds2 = new int[tileIds];
            final Image[] array = new Image[tileIds];
            for (int j = -1; ++j < tileIds2.length; ) {
                tileIds2[j] = (tileData[tileHeight + j] & 0xFF);
            }
            // reuse images already loaded for the same tile ids
            if (TileMapRenderer.tileIds != null) {
                for (int k = -1; ++k < tileIds2.length; ) {
                    for (int l = -1; ++l < TileMapRenderer.tileIds.length; ) {
                        if (tileIds2[k] == TileMapRenderer.tileIds[l]) {
                            array[k] = tileImages[l];
                            break;
                        }
                    }
                }
                // The old array is cleared slot by slot after its images are copied into the new
                // array, so shared images stay reachable only through the new array.
                for (int idx = -1; ++idx < tileImages.length; ) {
                    tileImages[idx] = null;
                }
                tileImages = null;
            }
            tileImages = array;
            TileMapRenderer.tileIds = tileIds2;
        }
        // Advances past the id list using the stored id count. On a non-full load, this assumes
        // the count is unchanged.
        tileHeight += TileMapRenderer.tileIds.length;
        final byte subsetCount = tileData[tileHeight];
        tileHeight++;
        if (checkCamera) {
            tileSubset = new int[subsetCount & 0xFF];
            for (int idx = -1; ++idx < (subsetCount & 0xFF); ) {
                tileSubset[idx] = (tileData[tileHeight + idx] & 0xFF);
            }
            Culler.spriteCache.trimFrames(tileSubset);
        }
        tileHeight += tileSubset.length;
        // The high bit of this byte toggles flag 0x4.
        if (tileData[tileHeight] >>> 7 == 0) {
            flags &= 0xFFFFFFFB;
        } else {
            flags |= 0x4;
        }
        final int commandOffset = tileHeight + 1;
        final byte commandCount = tileData[commandOffset];
        // The shared packet reader is pointed at the map blob while embedded commands are
        // processed, then given back its own buffer.
        final byte[] savedBuffer = Culler.packetReader.data;
        Culler.packetReader.reset();
        Culler.packetReader.data = tileData;
        Culler.packetReader.setLimit(tileData.length);
        Culler.packetReader.setPosition(commandOffset + 1);
        Minimap.rebuildImages();
        // commandCount is a signed byte, so values of 128 or more run no commands.
        for (int remaining = commandCount; remaining > 0; --remaining) {
            CommandWriter.process(35, Culler.packetReader);
        }
        Culler.packetReader.data = savedBuffer;
        Culler.packetReader.reset();
        return commandOffset;
    }

    /**
     * On a full load, this loads sheet images, builds the tile lookup, centres a map smaller than
     * the screen, and then reparses the map blob.
     */
    public static final void refresh() {
        if ((flags & 0x8) != 0x0) {
            tileImages = Culler.loadImages("/mi", tileImages, tileIds, 1);
            Culler.loadedResources += tileIds.length;
            for (int i = -1; ++i < tileImages.length; ) {
                // Frames per row equals image width divided by tile width. Example: 64 px wide at
                // shift 4 gives 4.
                tileSizes[(i << 1) + 1] = (byte) (tileImages[i].bitmap.getWidth() >> zoomShift);
            }
            final int[] array = new int[tileImages.length];
            for (int j = -1, offset = 0; ++j < tileImages.length; ) {
                if (j - 1 >= 0) {
                    offset = array[j - 1];
                }
                // Running total of frames per sheet: rows times frames per row. Example: sheets
                // with 8 and 12 frames give [8, 20].
                array[j] = offset + tileImages[j].bitmap.getHeight() / (tileSizes[j << 1] & 0xFF) * tileSizes[(j << 1) + 1];
            }
            // Each global tile index maps to a [sheet, frame within sheet] pair. Indices and
            // sheets must each fit in a byte.
            tileLookup = new byte[array[array.length - 1] << 1];
            for (int k = -1; ++k < tileLookup.length; ) {
                for (int l = -1; ++l < array.length; ) {
                    if (k < array[l]) {
                        tileLookup[k << 1] = (byte) l;
                        if (l == 0) {
                            tileLookup[(k << 1) + 1] = (byte) k;
                            break;
                        }
                        tileLookup[(k << 1) + 1] = (byte) (k - array[l - 1]);
                        break;
                    }
                }
            }
            if (mapWidthTiles << zoomShift <= GameView.screenWidth) {
                viewWidth = mapWidthTiles << zoomShift;
                // A map narrower than the screen gets a negative camera offset that centres it.
                // Flag 0x1 then locks horizontal scrolling and draws black side bars.
                cameraX = (GameView.screenWidth - viewWidth >> 1) * -1;
                flags |= 0x1;
            } else {
                viewWidth = GameView.screenWidth;
                flags &= 0xFFFFFFFE;
            }
            if (mapHeightTiles << zoomShift <= GameView.screenHeight) {
                viewHeight = mapHeightTiles << zoomShift;
                cameraY = (GameView.screenHeight - viewHeight >> 1) * -1;
                flags |= 0x2;
            } else {
                viewHeight = GameView.screenHeight;
                flags &= 0xFFFFFFFD;
            }
            Culler.spriteCache.prepareImages(tileSubset);
        } else {
            Culler.loadedResources += tileIds.length;
        }
        loadMap(Culler.mapData, false);
        DeviceInfo.collectGarbage();
        Thread.yield();
    }

    /**
     * Redraws only the tile columns or rows newly exposed since the last frame. Then it copies the
     * wrapping buffer to the screen in up to four pieces.
     */
    public static final void draw(final Painter painter) {
        final int left = cameraX >> zoomShift;
        final int top = cameraY >> zoomShift;
        final int right = cameraX + viewWidth >> zoomShift;
        final int bottom = cameraY + viewHeight >> zoomShift;
        if (dirty) {
            dirty = false;
            drawTileBlock(viewBuffer, left, top, right, bottom);
            startX = left;
            startY = top;
            endX = right;
            endY = bottom;
        } else {
            if (startX != left || endX != right) {
                int fromX;
                int toX;
                // Only one strip per axis is redrawn, so a jump of more than the buffer margin
                // needs dirty set to redraw everything.
                if (startX < left || endX < right) {
                    fromX = endX + 1;
                    toX = right;
                } else {
                    fromX = left;
                    toX = startX - 1;
                }
                drawTileBlock(viewBuffer, fromX, top, toX, bottom);
                startX = left;
                endX = right;
            }
            if (startY != top || endY != bottom) {
                int fromY;
                int toY;
                if (startY < top || endY < bottom) {
                    fromY = endY + 1;
                    toY = bottom;
                } else {
                    fromY = top;
                    toY = startY - 1;
                }
                drawTileBlock(viewBuffer, left, fromY, right, toY);
                startY = top;
                endY = bottom;
            }
        }
        // A position in the wrapping buffer. When the visible span wraps past the buffer edge, the
        // copy is split.
        final int positiveModulo = cameraX % cellWidth;
        final int positiveModulo2 = cameraY % cellHeight;
        final int endModX = (cameraX + viewWidth) % cellWidth;
        final int endModY = (cameraY + viewHeight) % cellHeight;
        if (endModX > positiveModulo) {
            if (endModY > positiveModulo2) {
                drawTileRegion(painter, tileBuffer, 0, 0, positiveModulo, positiveModulo2, viewWidth, viewHeight, 0);
            } else {
                drawTileRegion(painter, tileBuffer, 0, 0, positiveModulo, positiveModulo2, viewWidth, viewHeight - endModY, 0);
                drawTileRegion(painter, tileBuffer, 0, viewHeight - endModY, positiveModulo, 0, viewWidth, endModY, 0);
            }
        } else if (endModY > positiveModulo2) {
            drawTileRegion(painter, tileBuffer, 0, 0, positiveModulo, positiveModulo2, viewWidth - endModX, viewHeight, 0);
            drawTileRegion(painter, tileBuffer, viewWidth - endModX, 0, 0, positiveModulo2, endModX, viewHeight, 0);
        } else {
            drawTileRegion(painter, tileBuffer, 0, 0, positiveModulo, positiveModulo2, viewWidth - endModX, viewHeight - endModY, 0);
            drawTileRegion(painter, tileBuffer, 0, viewHeight - endModY, positiveModulo, 0, viewWidth - endModX, endModY, 0);
            drawTileRegion(painter, tileBuffer, viewWidth - endModX, 0, 0, positiveModulo2, endModX, viewHeight - endModY, 0);
            drawTileRegion(painter, tileBuffer, viewWidth - endModX, viewHeight - endModY, 0, 0, endModX, endModY, 0);
        }
        if ((flags & 0x1) != 0x0) {
            // Bars fill the margins around a centred map. cameraX is negative here, so -cameraX is
            // the bar width.
            drawBorder(painter, 0, 0, -cameraX, GameView.screenHeight);
            drawBorder(painter, GameView.screenWidth + cameraX, 0, -cameraX, GameView.screenHeight);
        }
        if ((flags & 0x2) != 0x0) {
            drawBorder(painter, 0, 0, GameView.screenWidth, -cameraY);
            drawBorder(painter, 0, GameView.screenHeight + cameraY, GameView.screenWidth, -cameraY);
        }
    }

    /**
     * Draws overlay tiles from rows below that are tall enough to reach up over a sprite at this
     * cell. It looks at most 13 rows down. After each draw, it resumes scanning below the drawn
     * row.
     */
    public static final void drawOverlay(final Painter painter, int column, int row) {
        outer:
        while (column >= 0 && column <= mapWidthTiles - 1 && row >= 0) {
            for (int j = -1; ++j < 14 && row + j <= mapHeightTiles - 1; ) {
                final int cellIndex = 3 * ((row + j) * mapWidthTiles + column);
                final int overlayTile = tileData[cellIndex + 1] & 0xFF;
                if (overlayTile != 255) {
                    final byte sheet = tileLookup[overlayTile << 1];
                    final int sheetTileHeight = tileSizes[sheet << 1] & 0xFF;
                    // Tile height must exceed the 16 px rows between the two cells. Row 0 needs
                    // more than 16 px.
                    if (sheetTileHeight > (j == 0 ? 1 : j) << 4) {
                        final byte frame = tileLookup[(overlayTile << 1) + 1];
                        final byte framesPerRow = tileSizes[(sheet << 1) + 1];
                        // The bottom of the tile is anchored to the bottom of its cell, so tall
                        // tiles extend upward.
                        drawTileRegion(painter, tileImages[sheet], (column << zoomShift) - cameraX, (row + j << zoomShift) - cameraY + tileStep - sheetTileHeight, frame % framesPerRow << zoomShift, frame / framesPerRow * sheetTileHeight, zoomLevel, sheetTileHeight, tileData[cellIndex + 2] >> 2 & 0x3);
                        row = row + j + 1;
                        continue outer;
                    }
                }
            }
            break;
        }
    }

    private static final void drawBorder(final Painter painter, final int x, final int y, final int width, final int height) {
        painter.clipRectTo(0, 0, GameView.screenWidth, GameView.screenHeight);
        painter.setColor(0);
        painter.fillRect(x, y, width, height);
    }

    /**
     * Transform 0 is drawn by clipping a full-image draw. This avoids a region copy. The clip is
     * restored afterwards. Any other transform uses drawRegion.
     */
    public static final void drawTileRegion(final Painter painter, final Image image, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final int transform) {
        switch (transform) {
            case 0: {
                final int clipX = painter.getClipX();
                final int clipY = painter.getClipY();
                final int clipWidth = painter.getClipWidth();
                final int clipHeight = painter.getClipHeight();
                // (v>>31)*v is -v for negative v and 0 otherwise, so a negative source offset
                // shrinks the visible size.
                final int visibleWidth = width + (srcX >> 31) * srcX;
                final int visibleHeight = height + (srcY >> 31) * srcY;
                if (clipX + clipWidth >= x && clipY + clipHeight >= y && x + visibleWidth >= clipX && y + visibleHeight >= clipY) {
                    int clippedWidth;
                    if (x >= clipX) {
                        clippedWidth = visibleWidth;
                    } else {
                        clippedWidth = visibleWidth - (clipX - x);
                    }
                    int clippedHeight;
                    if (y >= clipY) {
                        clippedHeight = visibleHeight;
                    } else {
                        clippedHeight = visibleHeight - (clipY - y);
                    }
                    if (clippedWidth > 0 && clippedHeight > 0) {
                        painter.clipRectTo(Math.max(clipX, x), Math.max(clipY, y), Math.min(clipWidth, clippedWidth), Math.min(clipHeight, clippedHeight));
                        painter.drawImage(image, x - srcX, y - srcY, 0);
                        painter.clipRectTo(clipX, clipY, clipWidth, clipHeight);
                    }
                    break;
                }
                break;
            }
            default: {
                painter.drawImageRegion(image, srcX, srcY, width, height, transform, x, y);
                break;
            }
        }
    }

    /**
     * With dirty set, the camera jumps straight to the unit and everything is redrawn. Otherwise
     * it eases toward the unit, clamped to the map. Locked axes never move.
     */
    public static final void centerOn(final GameUnit gameUnit, final boolean dirty) {
        // The >>0 shift leaves the value unchanged. Positions are used as pixels.
        final int dx = (gameUnit.posX >> 0) - GameView.screenWidth / 2 - cameraX;
        final int dy = (gameUnit.posY >> 0) - GameView.screenHeight / 2 - cameraY;
        if (dirty) {
            TileMapRenderer.dirty = true;
            if ((flags & 0x1) == 0x0) {
                cameraX += dx;
            }
            if ((flags & 0x2) == 0x0) {
                cameraY += dy;
            }
        } else {
            if ((flags & 0x1) == 0x0) {
                cameraX += computeScrollStep(dx, (dx < 0) ? -12 : 12);
                if (cameraX < 0) {
                    cameraX = 0;
                } else if (cameraX > mapPixelWidth - GameView.screenWidth) {
                    cameraX = mapPixelWidth - GameView.screenWidth;
                }
            }
            if ((flags & 0x2) == 0x0) {
                cameraY += computeScrollStep(dy, (dy < 0) ? -12 : 12);
                // shake the camera vertically while scroll steps remain
                if (scrollSteps > 0) {
                    // The shake is applied before clamping, so at the map edges it is cut off.
                    cameraY += ((scrollSteps % 2 == 1) ? 12 : -12);
                    --scrollSteps;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                } else if (cameraY > mapPixelHeight - GameView.screenHeight) {
                    cameraY = mapPixelHeight - GameView.screenHeight;
                }
            }
        }
    }

    /**
     * Beyond the threshold of 12, the step is 12 plus a catch-up of 1, 2 or 4 depending on the
     * remaining distance. Example: delta 40, step 12 gives 28, which becomes 2, so the result is
     * 14. Within the threshold, delta is returned as it is, which snaps the camera.
     */
    private static int computeScrollStep(int delta, final int step) {
        if (Math.abs(delta) > Math.abs(step)) {
            if (step != 0 && delta / step > 0) {
                delta -= step;
            }
            if (delta > 0) {
                if (delta < 8) {
                    delta = 1;
                } else if (delta < 32) {
                    delta = 2;
                } else {
                    delta = 4;
                }
                if (step > 0) {
                    delta += step;
                }
            } else {
                if (delta > -8) {
                    delta = -1;
                } else if (delta > -32) {
                    delta = -2;
                } else {
                    delta = -4;
                }
                if (step < 0) {
                    delta += step;
                }
            }
        }
        return delta;
    }

    public static void clearQueue() {
        for (int i = -1; ++i < spriteQueue.length; ) {
            if (spriteQueue[i] != null) {
                spriteQueue[i] = null;
            }
        }
        queueSize = 0;
    }

    /**
     * Draws sprites in ascending posY order, so lower sprites overlap higher ones. This empties
     * the heap, but queueSize itself is not reset here.
     */
    public static final void drawSprites(final Painter painter) {
        final int camX = cameraX;
        final int camY = cameraY;
        final GameUnit[] spriteQueue = TileMapRenderer.spriteQueue;
        // pop sprites from the min-heap ordered by posY and draw them
        for (int i = queueSize - 1; i >= 0; --i) {
            spriteQueue[0].draw(painter, camX, camY);
            spriteQueue[0] = spriteQueue[i];
            // Sift-down uses 1-based child indices. child-1 and child are the left and right
            // children of parent.
            for (int parent = 0, child = 1; (child = child << 1) - 1 <= i - 1; ) {
                if (child <= i - 1) {
                    if (spriteQueue[child - 1].posY > spriteQueue[child].posY) {
                        if (spriteQueue[parent].posY <= spriteQueue[child].posY) {
                            break;
                        }
                        final GameUnit gameUnit = spriteQueue[child];
                        spriteQueue[child] = spriteQueue[parent];
                        spriteQueue[parent] = gameUnit;
                        parent = child;
                        ++child;
                    } else {
                        if (spriteQueue[parent].posY <= spriteQueue[child - 1].posY) {
                            break;
                        }
                        final GameUnit gameUnit2 = spriteQueue[child - 1];
                        spriteQueue[child - 1] = spriteQueue[parent];
                        spriteQueue[parent] = gameUnit2;
                        parent = child - 1;
                    }
                } else {
                    if (spriteQueue[parent].posY <= spriteQueue[child - 1].posY) {
                        break;
                    }
                    final GameUnit gameUnit3 = spriteQueue[child - 1];
                    spriteQueue[child - 1] = spriteQueue[parent];
                    spriteQueue[parent] = gameUnit3;
                    parent = child - 1;
                }
            }
        }
        // The hint box is drawn above the target only while both the player and the target have
        // cooldown 1.
        if (BattleUnit.attackTarget != null && Culler.player.cooldown == 1 && BattleUnit.attackTarget.cooldown == 1) {
            final GameUnit attackTarget = BattleUnit.attackTarget;
            if ((attackTarget.flags & 0x10) != 0x0) {
                if (attackTarget.cooldown == 1) {
                    if (Culler.player.cooldown == 1) {
                        final int screenX = (attackTarget.posX >> 0) - camX;
                        final int screenY = (attackTarget.posY >> 0) - camY;
                        final String[] lines = Element2.wrapText(Culler.hintTexts[attackTarget.portraitIndex], 160, TextMetrics.hintFont);
                        int offsetY = attackTarget.animation.deltaY - 10 - lines.length * TextMetrics.hintCharHeight - 2;
                        int offsetX;
                        // The box shifts left near the right edge and down near the top, so it
                        // stays on screen.
                        if (screenX >= GameView.screenWidth * 3 / 4) {
                            offsetX = -12 - 30;
                        } else {
                            offsetX = -12;
                        }
                        if (screenY <= GameView.screenHeight * 2 / 5) {
                            offsetY += 20;
                        }
                        painter.setColor(0);
                        attackTarget.hintX = screenX + offsetX - 1;
                        attackTarget.hintY = screenY + offsetY - 1;
                        attackTarget.hintW = 162;
                        attackTarget.hintH = lines.length * TextMetrics.hintCharHeight + 4;
                        if (Culler.hintBlinkDisabled) {
                            painter.setColor(0);
                        } else if (GameView.frameCount % 4 == 0) {
                            painter.setColor(16776960);
                        } else {
                            painter.setColor(16711680);
                        }
                        painter.fillRoundRect(screenX + offsetX - 1, screenY + offsetY - 1, 162, lines.length * TextMetrics.hintCharHeight + 4, 3, 3);
                        painter.setColor(-1);
                        painter.drawRoundRect(screenX + offsetX, screenY + offsetY, 161, lines.length * TextMetrics.hintCharHeight + 3, 2, 2);
                        for (int j = -1; ++j < lines.length; ) {
                            painter.setColor(5590067);
                            painter.drawTextAt(lines[j], screenX + offsetX + 2, screenY + offsetY + TextMetrics.hintCharHeight * j + 2, 20);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws map cells [left..right]x[top..bottom] into the wrapping buffer at their positions
     * modulo the buffer size. Negative bounds are moved to 0 while keeping their width.
     */
    private static final void drawTileBlock(final Painter painter, int left, int top, int right, int bottom) {
        if (right < 0) {
            right = 0;
        }
        if (left < 0) {
            right -= left;
        }
        if (bottom < 0) {
            bottom = 0;
        }
        if (top < 0) {
            bottom -= top;
        }
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        int cellIndex = 3 * (mapWidthTiles * top + left);
        // Bytes from the end of one row's span to the start of the next.
        final int rowSkip = 3 * (mapWidthTiles - 1 - right + left);
        final int positiveModulo = (left << zoomShift) % cellWidth;
        int drawY = top << zoomShift;
        drawY %= cellHeight;
        while (top <= bottom) {
            int drawX = positiveModulo;
            for (int column = left; column <= right; ++column) {
                if (cellIndex < tileData.length) {
                    final int groundTile = tileData[cellIndex++] & 0xFF;
                    if (cellIndex < tileData.length) {
                        final int overlayTile = tileData[cellIndex++] & 0xFF;
                        final int attributes = tileData[cellIndex++];
                        if (groundTile != 255) {
                            final byte sheet = tileLookup[groundTile << 1];
                            final Image image = tileImages[sheet];
                            final byte frame = tileLookup[(groundTile << 1) + 1];
                            final byte framesPerRow = tileSizes[(sheet << 1) + 1];
                            final byte sheetTileHeight = tileSizes[sheet << 1];
                            // The ground tile draws only its bottom tileStep rows of a possibly
                            // taller frame.
                            drawTileRegion(painter, image, drawX, drawY, frame % framesPerRow << zoomShift, frame / framesPerRow * sheetTileHeight + sheetTileHeight - tileStep, zoomLevel, tileStep, attributes & 0x3);
                        }
                        if (overlayTile != 255) {
                            final byte sheet2 = tileLookup[overlayTile << 1];
                            final Image image2 = tileImages[sheet2];
                            final byte frame2 = tileLookup[(overlayTile << 1) + 1];
                            final byte framesPerRow2 = tileSizes[(sheet2 << 1) + 1];
                            final int sheetTileHeight2 = tileSizes[sheet2 << 1] & 0xFF;
                            drawTileRegion(painter, image2, drawX, drawY, frame2 % framesPerRow2 << zoomShift, sheetTileHeight2 + frame2 / framesPerRow2 * sheetTileHeight2 - tileStep, zoomLevel, tileStep, attributes >> 2 & 0x3);
                        }
                        // draw the parts of taller overlay tiles from the rows below that reach into this cell
                        int belowIndex = cellIndex - 2;
                        for (int rowsBelow = 0; ++rowsBelow < 14 && (belowIndex += 3 * mapWidthTiles) < tileData.length; ) {
                            final int belowTile = tileData[belowIndex] & 0xFF;
                            if (belowTile != 255) {
                                final byte belowSheet = tileLookup[belowTile << 1];
                                final int belowHeight = tileSizes[belowSheet << 1] & 0xFF;
                                if (belowHeight > rowsBelow << 4) {
                                    final Image image3 = tileImages[belowSheet];
                                    final byte belowFramesPerRow = tileSizes[(belowSheet << 1) + 1];
                                    final byte belowFrame = tileLookup[(belowTile << 1) + 1];
                                    // The source y picks the tile slice that falls at this row's
                                    // height above the tile's base.
                                    drawTileRegion(painter, image3, drawX, drawY, belowFrame % belowFramesPerRow << zoomShift, belowFrame / belowFramesPerRow * belowHeight + belowHeight - (rowsBelow + 1 << zoomShift), zoomLevel, tileStep, tileData[belowIndex + 1] >> 2 & 0x3);
                                }
                            }
                        }
                        drawX += zoomLevel;
                        if (drawX >= cellWidth) {
                            drawX -= cellWidth;
                        }
                    }
                }
            }
            cellIndex += rowSkip;
            drawY += tileStep;
            if (drawY >= cellHeight) {
                drawY -= cellHeight;
            }
            ++top;
        }
    }

    /**
     * Inserts a sprite into the posY min-heap, which holds at most 50. When full, force overwrites
     * the last slot. Otherwise the sprite is dropped.
     */
    public static final void enqueueSprite(final GameUnit gameUnit, final boolean force) {
        if (force) {
            if (queueSize >= 50) {
                queueSize = 49;
            }
        } else if (queueSize >= 50) {
            return;
        }
        int index = queueSize;
        spriteQueue[index] = gameUnit;
        final GameUnit[] spriteQueue = TileMapRenderer.spriteQueue;
        ++index;
        // sift up in the min-heap ordered by posY
        int parent;
        // Uses 1-based heap indices, so parent = index/2.
        while ((parent = index >> 1) != 0 && spriteQueue[parent - 1].posY > spriteQueue[index - 1].posY) {
            final GameUnit gameUnit2 = spriteQueue[parent - 1];
            spriteQueue[parent - 1] = spriteQueue[index - 1];
            spriteQueue[index - 1] = gameUnit2;
            index = parent;
        }
        queueSize++;
    }
}
