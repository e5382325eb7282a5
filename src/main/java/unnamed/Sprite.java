package unnamed;

public final class Sprite {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    public byte kind;

    public long bits;

    public int spriteId;

    /** The tile x-position of the sprite. */
    int tileX;

    /** The tile y-position of the sprite. */
    int tileY;

    //~ Methods --------------------------------------------------------------------------------------------------------

    public final void setTilePosition(int x, int y) {
        tileX = x >> TileMapRenderer.zoomShift;
        tileY = y >> TileMapRenderer.zoomShift;
    }

    /**
     * Draws this sprite's marker at its tile position, scaled by zoomScale and shifted by margin.
     */
    public final void draw(Painter g, int margin, int zoomScale) {
        g.setColor(spriteId);

        if (kind == 1) { // blinks
            if ((GameView.frameCount % 5) != 0) {
                g.fillRect((tileX * zoomScale) + margin - 1, (tileY * zoomScale) + 1, zoomScale * 3,
                    zoomScale * 3);
            }
        } else if (((kind > 1) && (kind < 6))) {
            g.fillRect((tileX * zoomScale) + margin - 1, (tileY * zoomScale) + 1, zoomScale * 3, zoomScale * 3);
        } else if ((kind >= 6) && (Culler.getImage(0) != null)) {

            TileMapRenderer.drawTileRegion(g, Culler.getImage(0), margin + (tileX * zoomScale), (tileY * zoomScale) + 2, ((kind - 6) * 3) + 93,
                12, 3, 8, 0);

        }
    }
}
