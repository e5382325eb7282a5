package unnamed;

/**
 * Image layer that is either tiled (kind 0) or centered (kind 1) inside the given rectangle.
 */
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
            int oldCrop0 = g.getClipX();
            int oldCrop1 = g.getClipY();
            int oldCrop2 = g.getClipWidth();
            int oldCrop3 = g.getClipHeight();

            g.clipRectTo(x, y, width, height);

            if (this.image != null) {
                if (this.kind == 0) {
                    // One extra tile per axis covers the part left over by the division, and the
                    // clip trims the overflow.
                    int tilesX = width / this.image.bitmap.getWidth() + 1;
                    int tilesY = height / this.image.bitmap.getHeight() + 1;

                    // ty runs over the column count and tx over the row count, which is the
                    // reverse of their names.
                    for (int ty = 0; ty < tilesX; ty++) {
                        for (int tx = 0; tx < tilesY; tx++) {
                            g.drawImage(this.image, x
                                    + ty * this.image.bitmap.getWidth(), y
                                    + tx * this.image.bitmap.getHeight(), 20);
                        }
                    }
                } else if (this.kind == 1) {
                    // Centering can give negative offsets when the image is larger than the area;
                    // the clip crops it.
                    x = (width - this.image.bitmap.getWidth() >> 1) + x;
                    y = (height - this.image.bitmap.getHeight() >> 1) + y;

                    g.drawImage(this.image, x, y, 20);
                }

            }

            g.clipRectTo(oldCrop0, oldCrop1, oldCrop2, oldCrop3);

            // For kind 1 this stores the centered image position, not the area's origin.
            this.lastX = x;
            this.lastY = y;
            this.lastWidth = width;
            this.lastHeight = height;
        }
    }
}
