package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte array with read/write index to support serialization.
 */
public final class PacketBuffer {

    /**
     * One builder is shared by every buffer. toString() copies its contents, so strings already
     * returned do not change when it is reused.
     */
    private static final StringBuffer sharedBuilder = new StringBuffer();

    //~ Instance fields ------------------------------------------------------------------------------------------------

    /** byte array holding this buffer's data. */
    public byte[] data;

    /** the index of the current read position. */
    private int position;

    /** the current limit. */
    private int limit;

    private int mark;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public PacketBuffer(int size) {
        data = new byte[size];
        position = 0;
        limit = data.length;
        mark = -1;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public static final byte byteAt(byte[] array, int index) {
        return array[index];
    }

    /**
     * Reads bytes 7 and 8 as a big-endian short, so the array needs at least 9 bytes.
     */
    public static final short readHeaderShort(byte[] b) {
        return (short)(((b[7] & 0xff) << 8) | (b[8] & 0xff));
    }

    public static final void writeByteAt(byte[] a, int pos, int v) {
        a[pos] = (byte)v;
    }

    /**
     * Read a signed byte from the payload.
     * 
     * @return next byte from payload.
     */
    public final byte readByte() {
        // All reads and writes check against the limit, not against data.length.
        if (position >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        }

        return this.data[position++];
    }

    /**
     * Return the current read position.
     */
    public final int getPosition() {
        return position;
    }

    public final int readFrom(InputStream s, final int limit)
        throws IOException {
        // The parameter hides the field and bounds the read at limit - position bytes. At end of
        // stream n is -1 and the position drops by one, so callers must treat a negative n as
        // failure.
        int n = s.read(getData(), position, limit - position);
        position += n;

        return n;
    }

    /**
     * Read a signed long value (64bit) from the payload.
     * 
     * @return next long value from payload.
     */
    public final long readLong() {
        // Needs 8 bytes before the limit. With limit 16 the position may be at most 8.
        if ((position + 7) >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        }

        byte[] b = data;
        long l = (((((long)b[position++] & 255) << 56) | (((long)b[position++] & 255) << 48) |
                  (((long)b[position++] & 255) << 40) | (((long)b[position++] & 255) << 32) |
                  (((long)b[position++] & 255) << 24) | (((long)b[position++] & 255) << 16) |
                  (((long)b[position++] & 255) << 8) | ((long)b[position++] & 255)));

        return l;
    }

    /**
     * Resets the position and the limit so that this buffer can be reused.
     */
    public final PacketBuffer reset() {
        // The mark is not cleared here; only flip() clears it.
        position = 0;
        limit = data.length;

        return this;
    }

    /**
     * Append a signed byte value to the payload.
     */
    public final PacketBuffer writeByte(int value) {
        if (position >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        }

        data[position++] = (byte)value;

        return this;
    }

    /**
     * Append a signed long value (64bit) to the payload.
     */
    public final PacketBuffer writeLong(long v) {
        if ((position + 7) >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        }

        byte[] b = data;
        b[position++] = (byte)(v >>> 56);
        b[position++] = (byte)(v >>> 48);
        b[position++] = (byte)(v >>> 40);
        b[position++] = (byte)(v >>> 32);
        b[position++] = (byte)(v >>> 24);
        b[position++] = (byte)(v >>> 16);
        b[position++] = (byte)(v >>> 8);
        b[position++] = (byte)v;

        return this;
    }

    /**
     * null is written as an empty string. The length is followed by 2 bytes per UTF-16 unit, so
     * "ab" takes 6 bytes.
     */
    public final PacketBuffer writeString(String s) {
        if (s == null) {
            s = "";
        }

        int len = s.length();
        writeShort(len);

        for (int i = -1; ++i < len;) {
            writeShort((short)s.charAt(i));
        }

        return this;
    }

    public final String readString() {
        // A negative length yields an empty string.
        short len = readShort();
        StringBuffer sb = sharedBuilder;
        sb.setLength(0);

        for (int i = -1; ++i < len;) {
            sb.append((char)readShort());
        }

        return sb.toString();
    }

    /**
     * Read a signed short value (16bit) from the payload.
     * 
     * @return next short value from payload.
     */
    public final short readShort() {
        if ((position + 1) >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        }

        byte[] b = this.data;

        return (short)(((b[position++] & 255) << 8) | (b[position++] & 255));
    }

    /**
     * Read a signed short value (16bit) at the given index without moving the position.
     * 
     * @return the short value at the given index.
     */
    public final short readShortAt(final int pos) {
        // pos is absolute and is checked against the limit, not against the position.
        if ((pos + 1) >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        }

        byte[] b = this.data;

        return (short)(((b[pos] & 255) << 8) | (b[pos + 1] & 255));
    }

    /**
     * Advances the position by the given number of bytes.
     */
    public final void skip(int bytes) {
        // Not bounds checked. The next read checks against the limit.
        position += bytes;
    }

    /**
     * Append all bytes from another {@link PacketBuffer}.
     */
    public final void writeBuffer(PacketBuffer b) {
        if (b.remaining() > remaining()) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // Copies before moving either position and then consumes all of the source.
        System.arraycopy(b.data, b.position, data, position, b.remaining());
        position += b.remaining();
        b.position = b.limit;
    }

    public final void writeTo(OutputStream s)
        throws IOException {
        // Sends from position to limit and leaves nothing remaining.
        s.write(data, position, remaining());
        position = limit;
    }

    /**
     * Return the payload.
     */
    public final byte[] getData() {
        return this.data;
    }

    /**
     * Read a byte array from the payload.
     * 
     * @param length number of bytes to read.
     */
    public final byte[] readBytes(int length) {
        if ((length < 0) || (length > (limit - position))) {
            throw new ArrayIndexOutOfBoundsException();
        }

        byte[] b = new byte[length];
        System.arraycopy(data, position, b, 0, length);
        position += length;

        return b;
    }

    /**
     * Return the number of valid payload bytes.
     */
    public final int getLimit() {
        // Equals the valid byte count only after flip(). After reset() it is the array length.
        return this.limit;
    }

    /**
     * Prepares this {@link PacketBuffer} for reading: the limit becomes the current position, the position is
     * rewound and the mark is cleared.
     */
    public final PacketBuffer flip() {
        // After writing 13 bytes, flip() leaves limit 13 and position 0.
        limit = position;
        position = 0;
        mark = -1;

        return this;
    }

    /**
     * Append a signed short value (16bit) to the payload.
     */
    public final PacketBuffer writeShort(int v) {
        if ((position + 1) >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        }

        byte[] b = this.data;
        b[position++] = (byte)(v >>> 8);
        b[position++] = (byte)v;

        return this;
    }

    /**
     * Read a signed int value (32bit) from the payload.
     * 
     * @return next int value from payload.
     */
    public final int readInt() {
        if ((position + 3) >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        }

        byte[] b = this.data;

        return (((b[position++] & 255) << 24)) | (((b[position++] & 255) << 16)) |
        (((b[position++] & 255) << 8)) | (((b[position++] & 255) << 0));
    }

    /**
     * Append a signed int value (32bit) to the payload.
     */
    public final PacketBuffer writeInt(int v) {
        if ((position + 3) >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        }

        byte[] b = this.data;
        b[position++] = (byte)(v >>> 24);
        b[position++] = (byte)(v >>> 16);
        b[position++] = (byte)(v >>> 8);
        b[position++] = (byte)(v >>> 0);

        return this;
    }

    /**
     * Read a unsigned byte from the payload.
     * 
     * @return next byte from payload.
     */
    public final int readUnsignedByte() {
        if (position >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        }

        return (data[position++] & 255);
    }

    /**
     * Sets the position.
     */
    public final PacketBuffer setPosition(int currentPosition) {
        // Neither setter is checked against the array size.
        this.position = currentPosition;

        return this;
    }

    /**
     * Returns the amount of remaining bytes since the last position.
     * 
     * @return (limit-position)
     */
    public final int remaining() {
        return limit - position;
    }

    /**
     * Sets the limit.
     */
    public final PacketBuffer setLimit(int limit) {
        this.limit = limit;

        return this;
    }
}
