/*
 * Loads a binary sprite description from a stream, then draws frames and measures their bounds.
 * readFrom reads a 16-bit version and a 32-bit flag word, then each optional table in a fixed
 * order, each guarded by a flag bit. Most tables are an array of count+1 big-endian offsets
 * followed by a record block sized from the last offset. paintPart and getPartBox read a 5-byte
 * part record, combine transforms through TRANSFORMS, and pass a frame index to paintFrameModules
 * or getFrameBounds. Those walk the frame's module records and recurse into nested frames.
 * setPageTable must be called before painting, since image loading and usage stamps go through
 * that cache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SpriteData {
    /**
     * Offsets into moduleData with one extra end entry, so frame i owns records frameStarts[i] up
     * to frameStarts[i+1]; a record is 6 bytes when useLongFormat is set, else 4.
     */
    private short[] frameStarts;
    /**
     * Only entries 0 and 1 are read: getFrameCount returns their difference, and getPartIndex
     * reads 2-byte entryData records starting at indexStarts[0].
     */
    private short[] indexStarts;
    /**
     * Group starts into 4-byte extraRefs records; a clip byte picks the record within a group.
     */
    private short[] extraStarts;
    /**
     * Group starts into 2-byte pairData records, used the same way by getPartIndex.
     */
    private short[] mappingStarts;
    /**
     * Per-frame starts into 4-byte boxData records; the last entry is the total box count.
     */
    private short[] dataOffsets;
    private byte[] paletteIndex;
    private byte[] sizes;
    /**
     * readFrom sizes moduleData by this flag and every reader strides by it, so it must hold the
     * same value while loading and drawing.
     */
    boolean useLongFormat = true;

   
    /**
     * Module records: byte 0 holds the low 8 bits of a part id, then the offsets, then a flag byte
     * last. The flag's low 3 bits are a transform, 0x08 marks a nested frame, 0x10 an extra
     * lookup, and the top 3 bits extend the id when flags has 0x200.
     */
    private byte[] moduleData;
    private byte[] pairData;
    /**
     * 4-byte records: part id, dx, dy and a flag byte whose bit 1 hides the module and whose top
     * three bits can extend the id.
     */
    private byte[] extraRefs;
    /**
     * Two unsigned bytes per module: width, then height.
     */
    private byte[] moduleSizes;
    /**
     * Stored boxes: signed x and y, then unsigned width and height.
     */
    private byte[] boxData;
  
    /**
     * Three shorts per module: image id, source x, source y.
     */
    public short[] moduleImages;
    /**
     * Allocated with one slot per blob; readFrom leaves the slots null.
     */
    public Image[] children;
    public byte[] extraData;
    
    private byte[] entryData;
    /**
     * Raw byte blocks, each preceded in the stream by a 16-bit length.
     */
    private byte[][] blobs;
    /**
     * Group starts into 5-byte partRecords: frame id low bits, flag byte, signed dx, signed dy,
     * and an attribute byte whose low 4 bits index TRANSFORMS.
     */
    private short[] partStarts;
    private byte[] partRecords;
    
    /**
     * Supplies the images, imageUsage and usage arrays; set only through setPageTable.
     */
    private SpriteCache pageTable;
    private int pageIndex;
    /**
     * Header word; each bit enables a table or widens a count or an id.
     */
    private int flags;
    
    // Result of applying one of the eight flip/rotate transforms on top of another
    public static final byte[][] TRANSFORMS = new byte[][]{
        {0, 1, 2, 3, 4, 5, 6, 7},
        {1, 0, 3, 2, 5, 4, 7, 6},
        {2, 3, 0, 1, 6, 7, 4, 5},
        {3, 2, 1, 0, 7, 6, 5, 4},
        {4, 6, 5, 7, 0, 2, 1, 3},
        {5, 7, 4, 6, 1, 3, 0, 2},
        {6, 4, 7, 5, 2, 0, 3, 1},
        {7, 5, 6, 4, 3, 1, 2, 0}
    };

    
    /**
     * Draws every module record of a frame at (x, y) under transform frameTransform; fInterpolation
     * left-shifts offsets and sizes, and images are only fetched when it is 0 or below.
     */
    private void paintFrameModules(Painter painter, int frameIndex, int x, int y, int frameTransform, int fInterpolation, byte[] moduleClip) {
        // For example, starts 4 and 7 give records 4, 5 and 6.
        int moduleCount = this.getModuleCount(frameIndex);

        for (int moduleIdx = 0; moduleIdx < moduleCount; ++moduleIdx) {
            int pos1;
            // long-format records are 6 bytes, short-format records 4 bytes
            if (!this.useLongFormat) {
                // For example, frame start 4 and module 1 give record 5, which is byte 20 in short
                // format or byte 30 in long format.
                pos1 = (this.frameStarts[frameIndex] + moduleIdx) << 2;
            } else {
                pos1 = (this.frameStarts[frameIndex] + moduleIdx) * 6;
            }
            int part = this.moduleData[pos1] & 0xFF;
            // The flag byte is the last byte of the record: index 3 in short format, 5 in long
            // format.
            byte flag = this.moduleData[pos1 + 3];
            if (this.useLongFormat) {
                flag = this.moduleData[pos1 + 5];
            }
            if ((this.flags & 0x200) != 0) {
                // The top three flag bits become id bits 8 to 10; flag 0xA0 with byte 0x05 gives
                // part 0x505.
                part |= (flag & 0xE0) << 3;
            }

            // Short records hold signed-byte offsets scaled by fInterpolation; long records
            // replace them with signed 16-bit big-endian values that are not shifted.
            int mx = this.moduleData[pos1 + 1] << fInterpolation;
            int my = this.moduleData[pos1 + 2] << fInterpolation;
            if (this.useLongFormat) {
                // For example, bytes 0xFF 0xF6 give -10.
                mx = (short) (((this.moduleData[pos1 + 1] & 0xFF) << 8) | (this.moduleData[pos1 + 2] & 0xFF));
                my = (short) (((this.moduleData[pos1 + 3] & 0xFF) << 8) | (this.moduleData[pos1 + 4] & 0xFF));
            }

            // Bit 0x10 reroutes the module through extraRefs: the chosen record's offsets are
            // added and its id replaces part.
            if ((flag & 0x10) != 0) {
                byte clip = 0;
                if (moduleClip != null) {
                    // Without a moduleClip the first record of the group is used; otherwise
                    // paletteIndex maps the group to a slot in moduleClip.
                    clip = moduleClip[this.paletteIndex[part]];
                }
                int pos2 = (this.extraStarts[part] + clip) << 2;

                // A set low bit skips this module entirely.
                if ((this.extraRefs[pos2 + 3] & 1) != 0) {
                    continue;
                }

                mx += this.extraRefs[pos2 + 1] << fInterpolation;
                my += this.extraRefs[pos2 + 2] << fInterpolation;
                part = this.extraRefs[pos2] & 0xFF;

                // The mask tests for either flag 0x200 or flag 0x20000.
                if ((this.flags & 0x20200) != 0) {
                    part |= (this.extraRefs[pos2 + 3] & 0xE0) << 3;
                }
            }

            int absX, absY;
            // Transform 1 negates y, 2 negates x and 3 negates both; transforms 4 to 7 swap the
            // axes first. For example, transform 5 with offset (3, 8) at (100, 50) gives (92, 53).
            switch (frameTransform) {
                case 0: {
                    absX = mx + x;
                    absY = my + y;
                    break;
                }
                case 1: {
                    absX = mx + x;
                    absY = y - my;
                    break;
                }
                case 2: {
                    absX = x - mx;
                    absY = my + y;
                    break;
                }
                case 3: {
                    absX = x - mx;
                    absY = y - my;
                    break;
                }
                case 4: {
                    absX = my + x;
                    absY = mx + y;
                    break;
                }
                case 5: {
                    absX = x - my;
                    absY = mx + y;
                    break;
                }
                case 6: {
                    absX = my + x;
                    absY = y - mx;
                    break;
                }
                case 7: {
                    absX = x - my;
                    absY = y - mx;
                    break;
                }
                default: {
                    absX = x;
                    absY = y;
                }
            }

            // A nested-frame record is drawn recursively at the computed point with the combined
            // transform; the size anchoring below does not apply to it.
            if ((flag & 0x08) != 0) {
                this.paintFrameModules(painter, part, absX, absY, TRANSFORMS[flag & 0x07][frameTransform], fInterpolation, moduleClip);
                continue;
            }

            int moduleTransform = flag & 0x07;
            int width = (this.moduleSizes[part << 1] & 0xFF) << fInterpolation;
            int height = (this.moduleSizes[(part << 1) + 1] & 0xFF) << fInterpolation;

            // Transforms 4 to 7 turn the module sideways, so the XOR steps swap width and height
            // without a temporary.
            if (moduleTransform > 3) {
                height ^= width;
                width ^= height;
                height ^= width;
            }

            // On a flipped axis the point marks the far edge, so the box is moved back by its
            // extent. For example, transform 2 with width 16 at absX 40 starts the box at 24.
            switch (frameTransform) {
                case 1: {
                    absY -= height;
                    break;
                }
                case 2: {
                    absX -= width;
                    break;
                }
                case 3: {
                    absX -= width;
                    absY -= height;
                    break;
                }
                case 5: {
                    absX -= height;
                    break;
                }
                case 6: {
                    absY -= width;
                    break;
                }
                case 7: {
                    absX -= height;
                    absY -= width;
                }
            }

            // Composes the module's own transform with the frame's; module 1 under frame transform
            // 2 gives 3, both flips.
            byte transform = TRANSFORMS[moduleTransform][frameTransform];
            Image image = null;
            short imgId = 0;
            int offsetIdx = 0;
            int x1 = 0;
            int y1 = 0;
            int srcWidth = 0;
            int srcHeight = 0;
            // Image lookups happen only at unscaled drawing; moduleImages holds three shorts per
            // module: image id, source x, source y.
            if (fInterpolation <= 0) {
                // offsetIdx is 2*part for moduleSizes, and part+offsetIdx is 3*part for
                // moduleImages; part 5 uses sizes 10 and 11 and images 15 to 17.
                offsetIdx = part << 1;
                imgId = this.moduleImages[part + offsetIdx];
                // A missing image is loaded on demand, and each use stamps imageUsage with the
                // current frame count.
                if (this.pageTable.images[imgId] == null) {
                    this.pageTable.loadImages(new int[]{imgId});
                }
                image = this.pageTable.images[imgId];
                this.pageTable.imageUsage[imgId] = GameView.frameCount;
            }

            if (image != null) {
                // The source rectangle uses the unswapped sizes, while width and height above may
                // be swapped for placement.
                srcWidth = (this.moduleSizes[offsetIdx] & 0xFF) << fInterpolation;
                srcHeight = (this.moduleSizes[offsetIdx + 1] & 0xFF) << fInterpolation;
                int idx = offsetIdx + part;
                x1 = this.moduleImages[idx + 1] << fInterpolation;
                y1 = this.moduleImages[idx + 2] << fInterpolation;
            }

            if (image != null) {
                TileMapRenderer.drawTileRegion(painter, image, absX, absY, x1, y1, srcWidth, srcHeight, transform);
            }
        }
    }

    public final int getFrameCount() {
        // With flag 0x1000000 this counts entryData entries; otherwise it counts part groups,
        // since partStarts holds one more entry than there are groups.
        return (this.flags & 0x1000000) != 0 ? this.indexStarts[1] - this.indexStarts[0] : this.partStarts.length - 1;
    }

    public final int getPartCount(int groupIndex) {
        return this.partStarts[groupIndex + 1] - this.partStarts[groupIndex];
    }

    public final int getPartFlags(int groupIndex, int partIndex) {
        int pos1 = this.partStarts[groupIndex] + partIndex;
        // pos1 + (pos1 << 2) is pos1 * 5, so record 3 reads byte 16, the flag byte, unsigned.
        return this.partRecords[pos1 + (pos1 << 2) + 1] & 0xff;
    }

    public final int getPartIndex(int index, byte[] moduleClip) {
        // 2-byte entryData records hold the low id bits and a flag byte.
        int pos1 = (this.indexStarts[0] + index) << 1;

        int part = this.entryData[pos1] & 0xFF;
        byte flag = this.entryData[pos1 + 1];

        // Bit 1 reroutes the entry through pairData, picking a record through sizes and
        // moduleClip; a chosen record with bit 1 set makes the method return -1.
        if ((flag & 0x01) != 0) {
            byte clip = 0;
            if (moduleClip != null) {
                clip = moduleClip[this.sizes[part]];
            }
            pos1 = (this.mappingStarts[part] + clip) << 1;
            flag = this.pairData[pos1 + 1];
            part = this.pairData[pos1] & 0xFF;
            if ((flag & 0x01) != 0) {
                return -1;
            }
        }

        // Only under flag 0x2000000 do the top three flag bits extend the id to 11 bits.
        if ((this.flags & 0x2000000) != 0) {
            part |= (flag & 0xE0) << 3;
        }

        return part;
    }

    /**
     * Must be called before paintPart, which stamps usage[index] and loads images through this
     * cache.
     */
    public final void setPageTable(SpriteCache pageTable, int index) {
        this.pageTable = pageTable;
        this.pageIndex = index;
    }


    public final void paintPart(Painter painter, int frameIndex, int partIndex, int x, int y, int transform, byte[] moduleClip) {
        // Stamps this sprite's slot with the current frame counter on every part drawn.
        this.pageTable.usage[this.pageIndex] = GameView.frameCount;

        int pos1 = this.partStarts[frameIndex] + partIndex;
        // Turns the record index into a byte offset for 5-byte records.
        pos1 = pos1 + (pos1 << 2);
        int part = this.partRecords[pos1] & 0xFF;
        if ((this.flags & 0x20000) != 0) {
            part |= (this.partRecords[pos1 + 4] & 0xE0) << 3;
        }

        int dx = 0;
        int dy = 0;
        // Signed-byte offsets change sign with the transform's flip bits: bit 2 for x, bit 1 for
        // y. An offset of 6 gives dx -6 and a draw at x+6 with transform 0, but dx 6 and a draw at
        // x-6 with transform 2.
        dx = (transform & 2) != 0 ? (dx + this.partRecords[pos1 + 2]) : (dx - this.partRecords[pos1 + 2]);
        dy = (transform & 1) != 0 ? (dy + this.partRecords[pos1 + 3]) : (dy - this.partRecords[pos1 + 3]);

        // The record's own transform is combined with the caller's, and drawing is unscaled, so
        // images are fetched.
        this.paintFrameModules(painter, part, x - dx, y - dy,
                TRANSFORMS[this.partRecords[pos1 + 4] & 0x0F][transform], 0, moduleClip);
    }


    public final void readFrom(InputStream stream) throws IOException {
        // Tables are read whole through this view of the stream; a single read may return less.
        final DataInputStream whole = new DataInputStream(stream);
        // A version other than 2 only prints a message; loading goes on.
        if (((short) ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF)) != 2) {
            System.out.println("ERROR: Invalid XEditor version !");
        }
        // Big-endian 32-bit flag word, read a byte at a time.
        this.flags = (stream.read() & 0xFF) << 24 | (stream.read() & 0xFF) << 16 | (stream.read() & 0xFF) << 8 | stream.read() & 0xFF;

        if ((this.flags & 0x01) != 0) {
            // Counts are one byte, or two bytes when a widening bit is set: 0x200 here, 0x20000
            // for frames, 0x2000000 for part groups.
            int moduleCount = (this.flags & 0x200) != 0 ? ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF) : (stream.read() & 0xFF);

            if ((this.flags & 0x02) != 0) {
                // Read only under flag 0x02, with three 16-bit values per module.
                this.moduleImages = new short[3 * moduleCount];
                int i0 = 0;
                int i1 = this.moduleImages.length;
                stream.skip(i0);
                while (i0 < i1) {
                    this.moduleImages[i0] = (short) ((stream.read() << 8) + stream.read());
                    ++i0;
                }
            }

            this.moduleSizes = new byte[moduleCount << 1];
            // readFully fills the whole array or throws EOFException, unlike a single read.
            whole.readFully(this.moduleSizes);
        }

        if ((this.flags & 0x100) != 0) {
            int frameCount = (this.flags & 0x20000) != 0 ? ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF) : (stream.read() & 0xFF);

            if (frameCount > 0) {
                // The frame count plus one big-endian offsets; the last gives the total record
                // count.
                this.frameStarts = new short[frameCount + 1];
                int i0 = 0;
                while (i0 < (frameCount + 1)) {
                    this.frameStarts[i0] = (short) ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF);
                    ++i0;
                }
                if (!this.useLongFormat) {
                    // Sized from the total record count times the record width chosen by
                    // useLongFormat.
                    this.moduleData = new byte[this.frameStarts[this.frameStarts.length - 1] * 4];
                } else {
                    this.moduleData = new byte[this.frameStarts[this.frameStarts.length - 1] * 6];
                }

                whole.readFully(this.moduleData);

                if ((this.flags & 0x400) != 0) {
                    this.dataOffsets = new short[frameCount + 1];
                    i0 = 0;
                    while (i0 < this.dataOffsets.length) {
                        this.dataOffsets[i0] = (short) ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF);
                         ++i0;
                    }
                    // Four bytes per stored box, counted by the last offset.
                    this.boxData = new byte[this.dataOffsets[this.dataOffsets.length - 1] << 2];
                    whole.readFully(this.boxData);
                }

                if ((this.flags & 0x800) != 0) {
                    // Always a single-byte count, with no widening bit.
                    int extraCount = stream.read() & 0xFF;

                    if (extraCount > 0) {
                        this.extraStarts = new short[extraCount + 1];
                        i0 = 0;
                        while (i0 < (extraCount + 1)) {
                            this.extraStarts[i0] = (short) ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF);
                            ++i0;
                        }
                        this.extraRefs = new byte[this.extraStarts[this.extraStarts.length - 1] << 2];
                        whole.readFully(this.extraRefs);
                        if ((this.flags & 0x1000) != 0) {
                            // One clip slot index per extra group, present only under 0x1000.
                            this.paletteIndex = new byte[extraCount];
                            whole.readFully(this.paletteIndex);
                        }
                    }
                }
            }
        }

        if ((this.flags & 0x10000) != 0) {
            int entryCount = (this.flags & 0x2000000) != 0 ? ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF) : (stream.read() & 0xFF);

            if (entryCount > 0) {
                this.partStarts = new short[entryCount + 1];
                int i0 = 0;
                while (i0 < (entryCount + 1)) {
                    this.partStarts[i0] = (short) ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF);
                    ++i0;
                }
                // Five bytes per part record.
                this.partRecords = new byte[this.partStarts[this.partStarts.length - 1] * 5];
                whole.readFully(this.partRecords);
                if ((this.flags & 0x40000) != 0) {
                    // Five bytes per part group, present only under 0x40000.
                    this.extraData = new byte[entryCount * 5];
                    whole.readFully(this.extraData);
                }
            }
        }

        if ((this.flags & 0x1000000) != 0) {
            // Always a two-byte count here.
            int entryCount = ((stream.read() & 0xFF) << 8) | (stream.read() & 0xFF);
            if (entryCount > 0) {
                this.indexStarts = new short[entryCount + 1];
                int i0 = 0;
                while (i0 < (entryCount + 1)) {
                    this.indexStarts[i0] = (short) ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF);
                    ++i0;
                }
                // Two bytes per entry.
                this.entryData = new byte[this.indexStarts[this.indexStarts.length - 1] << 1];
                whole.readFully(this.entryData);
            }

            if ((this.flags & 0x4000000) != 0) {
                int mappingCount = stream.read() & 0xFF;

                if (mappingCount > 0) {
                    this.mappingStarts = new short[mappingCount + 1];
                    int i0 = 0;
                    while (i0 < (mappingCount + 1)) {
                        this.mappingStarts[i0] = (short) ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF);
                        ++i0;
                    }

                    this.pairData = new byte[this.mappingStarts[this.mappingStarts.length - 1] << 1];
                    whole.readFully(this.pairData);

                    if ((this.flags & 0x8000000) != 0) {
                        // One clip slot index per mapping group, present only under 0x8000000.
                        this.sizes = new byte[mappingCount];
                        whole.readFully(this.sizes);
                    }
                }
            }
        }

        if ((this.flags & 0x04) != 0) {
            // Image blobs come last: a count byte, then for each a 16-bit length and that many
            // bytes.
            int imageCount = stream.read() & 0xFF;
            if (imageCount > 0) {
                this.children = new Image[imageCount];
                this.blobs = new byte[imageCount][];

                int index = -1;
                while (++index < imageCount) {
                    int blobSize = (stream.read() & 0xFF) << 8 | stream.read() & 0xFF;
                    this.blobs[index] = new byte[blobSize];
                    whole.readFully(this.blobs[index]);
                }
            }
        }
    }

    private int getModuleCount(int frameIndex) {
        // Record count of a frame from consecutive frameStarts entries.
        return this.frameStarts[frameIndex + 1] - this.frameStarts[frameIndex];
    }

    /**
     * Writes left, top, right and bottom of one module record into modBox, in frame-local
     * coordinates, unscaled and untransformed.
     */
    public final void getModuleBox(int[] modBox, int frameIndex, int partIndex) {
        int partId;
        byte attr;
        short x, y;
        short off = 0;
        short off2 = 0;

        int pos1 = (this.frameStarts[frameIndex] + partIndex) << 2;
        if (this.useLongFormat) {
            pos1 = (this.frameStarts[frameIndex] + partIndex) * 6;
        }
        partId = this.moduleData[pos1] & 0xFF;
        attr = this.moduleData[pos1 + 3];
        if (this.useLongFormat) {
            attr = this.moduleData[pos1 + 5];
        }

        if ((this.flags & 0x200) != 0) {
            partId |= (attr & 0xE0) << 3;
        }

        // A nested frame's box is the union of its modules, using transform 0 at position 0, which
        // leaves its left and top as they are.
        if ((attr & 0x08) != 0) {
            this.getFrameBounds(modBox, partId, -1, 0, 0, 0);
        } else {

            pos1 = (this.frameStarts[frameIndex] + partIndex) << 2;

            if (this.useLongFormat) {
                pos1 = (this.frameStarts[frameIndex] + partIndex) * 6;
            }

            // In long format the leading 16-bit value is x; short
            // format uses the signed byte.
            x = (short) (((this.moduleData[pos1 + 1] & 0xFF) << 8) | (this.moduleData[pos1 + 2] & 0xFF));
            if (!this.useLongFormat) {
                x = this.moduleData[pos1 + 1];
            }
            modBox[0] = x;

            pos1 = (this.frameStarts[frameIndex] + partIndex) << 2;

            if (this.useLongFormat) {
                pos1 = (this.frameStarts[frameIndex] + partIndex) * 6;
            }

            y = (short) (((this.moduleData[pos1 + 3] & 0xFF) << 8) | (this.moduleData[pos1 + 4] & 0xFF));
            if (!this.useLongFormat) {
                y = this.moduleData[pos1 + 2];
            }
            modBox[1] = y;

            pos1 = (this.frameStarts[frameIndex] + partIndex) << 2;
            if (this.useLongFormat) {
                pos1 = (this.frameStarts[frameIndex] + partIndex) * 6;
            }
            partId = this.moduleData[pos1] & 0xFF;

            if (this.useLongFormat) {
                off = this.moduleData[pos1 + 5];
            } else {
                off = this.moduleData[pos1 + 3];
            }

            if ((this.flags & 0x200) != 0) {
                partId |= (off & 0xE0) << 3;
            }

            off = this.moduleSizes[partId << 1];
            off2 = (short) (off & 0xFF);
            // Right edge is left plus the unsigned width, so x -4 with width 12 gives 8.
            modBox[2] = (int) (modBox[0] + off2);

            pos1 = (this.frameStarts[frameIndex] + partIndex) << 2;
            if (this.useLongFormat) {
                pos1 = (this.frameStarts[frameIndex] + partIndex) * 6;
            }
            partId = this.moduleData[pos1] & 0xFF;

            if (this.useLongFormat) {
                off = this.moduleData[pos1 + 5];
            } else {
                off = this.moduleData[pos1 + 3];
            }

            if ((this.flags & 0x200) != 0) {
                partId |= (off & 0xE0) << 3;
            }

            off = this.moduleSizes[(partId << 1) + 1];
            off2 = (short) (off & 0xFF);
            // Bottom edge is top plus the unsigned height.
            modBox[3] = (int) (modBox[1] + off2);
        }
    }


    /**
     * Mirrors paintPart but measures: the signed offsets travel as posX and posY instead of moving
     * the origin.
     */
    public final void getPartBox(int[] boundingBox, int frameIndex, int partIndex, int box, int transform) {
        int pos1 = this.partStarts[frameIndex] + partIndex;
        pos1 = pos1 + (pos1 << 2);

        int part = this.partRecords[pos1] & 0xFF;

        if ((this.flags & 0x20000) != 0) {
            part |= (this.partRecords[pos1 + 4] & 0xE0) << 3;
        }

        int dx = 0;
        int dy = 0;

        dx = ((transform & 2) != 0) ? (dx + this.partRecords[pos1 + 2]) : (dx - this.partRecords[pos1 + 2]);
        dy = ((transform & 1) != 0) ? (dy + this.partRecords[pos1 + 3]) : (dy - this.partRecords[pos1 + 3]);

        // box -1 requests the union of the frame's modules; any other value reads a stored box.
        this.getFrameBounds(boundingBox, part, box, TRANSFORMS[this.partRecords[pos1 + 4] & 0x0F][transform], dx, dy);
    }


    /**
     * box -1 builds the union of all module boxes; any other value reads a stored box (4
     * bytes: signed x, y, unsigned w, h) at dataOffsets[frameIndex] + box.
     */
    public final void getFrameBounds(int[] boundingBox, int frameIndex, int box, int transform, int posX, int posY) {
        if (box == -1) {
            // minX and minY start at 0, so the union always contains the frame origin.
            int groupWidth = 0;
            int moduleCount = this.getModuleCount(frameIndex);
            int minX = 0;
            int moduleIdx = -1;
            int groupHeight = 0;
            int minY = 0;

            // boundingBox also receives each module's box while the union is built
            while (++moduleIdx < moduleCount) {
                // For example, modules (-4,-2,8,6) and (2,3,10,12) leave minX -4, minY -2 and a
                // union of 14 by 14.
                this.getModuleBox(boundingBox, frameIndex, moduleIdx);
                if (boundingBox[0] < minX) {
                    groupWidth = groupWidth + minX - boundingBox[0];
                    minX = boundingBox[0];
                }

                if (boundingBox[1] < minY) {
                    groupHeight = groupHeight + minY - boundingBox[1];
                    minY = boundingBox[1];
                }

                if (boundingBox[2] > minX + groupWidth) {
                    groupWidth = boundingBox[2] - minX;
                }

                if (boundingBox[3] > minY + groupHeight) {
                    groupHeight = boundingBox[3] - minY;
                }
            }

            // Only flip bits 1 and 2 of transform are applied; without flips the result is (minX -
            // posX, minY - posY) plus the size. With transform 2 and position 0, the union above
            // becomes left -10, right 4.
            int top = (transform & 1) != 0 ? minY + groupHeight + posY : posY - minY;
            boundingBox[0] = -((transform & 2) != 0 ? minX + groupWidth + posX : posX - minX);
            boundingBox[1] = -top;
            boundingBox[2] = groupWidth + boundingBox[0];
            boundingBox[3] = groupHeight + boundingBox[1];
            return;
        }

        int boxIdx = this.dataOffsets[frameIndex] + box;
        // A box past the stored range yields an all-zero box.
        if (this.dataOffsets[frameIndex + 1] <= boxIdx) {
            boundingBox[3] = 0;
            boundingBox[2] = 0;
            boundingBox[1] = 0;
            boundingBox[0] = 0;
        } else {
            // Four bytes per stored box.
            int pos = boxIdx << 2;
            byte groupX = this.boxData[pos++];
            byte groupY = this.boxData[pos++];
            int groupWidth = this.boxData[pos] & 0xFF;
            int groupHeight = this.boxData[pos + 1] & 0xFF;

            // Same mirroring rule as the union path, applied to the stored box.
            int top = (transform & 1) != 0 ? groupY + groupHeight + posY : posY - groupY;
            boundingBox[0] = -((transform & 2) != 0 ? groupX + groupWidth + posX : posX - groupX);
            boundingBox[1] = -top;
            boundingBox[2] = boundingBox[0] + groupWidth;
            boundingBox[3] = boundingBox[1] + groupHeight;
        }
    }
}
