/*
 * Draws an image inside a given rectangle under a temporary clip, either tiled across it (kind 0)
 * or centered in it (kind 1), and remembers the last rectangle it drew.
 */
package unnamed;

public final class ImageTile {
    public byte layer = -1;

    public int zOrder;

    public byte kind;

    public byte mode = 0;

    public byte alignment = 0;

    public boolean hidden;

    public int flags;

    public int offsetX = 0;

    public int offsetY = 0;

    public Image image = null;

    public int[] colors = null;

    int lastX;

    int lastY;

    int lastWidth;

    int lastHeight;

    public static ImageTile create(byte layer) {
        ImageTile tile = new ImageTile();
        tile.layer = layer;
        return tile;
    }

    public final void draw(Painter g, int x, int y, int width, int height) {
        if (!this.hidden) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            g.clipRectTo(x, y, width, height);

            if (this.image != null) {
                if (this.kind == 0) {
                    // One extra tile per axis covers the partial remainder, e.g. width 100 with a
                    // 30 pixel image gives 4 columns spanning 120, and the clip trims the excess.
                    int tilesX = width / this.image.bitmap.getWidth() + 1;
                    int tilesY = height / this.image.bitmap.getHeight() + 1;

                    for (int col = 0; col < tilesX; col++) {
                        for (int row = 0; row < tilesY; row++) {
                            g.drawImage(this.image, x
                                    + col * this.image.bitmap.getWidth(), y
                                    + row * this.image.bitmap.getHeight(), 20);
                        }
                    }
                } else if (this.kind == 1) {
                    // Subtraction binds tighter than the shift, so this adds half the spare space,
                    // which is negative when the image is larger than the rectangle.
                    x = (width - this.image.bitmap.getWidth() >> 1) + x;
                    y = (height - this.image.bitmap.getHeight() >> 1) + y;

                    g.drawImage(this.image, x, y, 20);
                }

            }

            g.clipRectTo(clipX, clipY, clipWidth, clipHeight);

            // For kind 1 the stored position is the centered image origin, not the rectangle's.
            this.lastX = x;
            this.lastY = y;
            this.lastWidth = width;
            this.lastHeight = height;
        }
    }
}
