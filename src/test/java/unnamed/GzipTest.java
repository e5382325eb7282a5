package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import stubs.Maps;

/** GzipInflater reads what java.util.zip writes: stored, fixed and dynamic Huffman blocks. */
public class GzipTest {

    /**
     * The anonymous subclass can reach the protected Deflater def to set the level. Level 0 writes
     * stored blocks; levels 1 and 9 write compressed ones.
     */
    static byte[] gzip(final byte[] data, final int level) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out) {
            {
                def.setLevel(level);
            }
        }) {
            z.write(data);
        }
        return out.toByteArray();
    }

    @Test
    public void inflatesEveryBlockKind() throws Exception {
        final byte[] map = Maps.map2();
        assertArrayEquals(map, GzipInflater.gunzip(gzip(map, 9)));
        assertArrayEquals(map, GzipInflater.gunzip(gzip(map, 0)));
        final byte[] text = "道可道非常道".getBytes("UTF-8");
        assertArrayEquals(text, GzipInflater.gunzip(gzip(text, 1)));
    }

    /** Writes bits into a deflate stream: values lowest bit first, Huffman codes highest bit first. */
    static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc;
        int n;

        /**
         * Bits go in lowest first, and a byte is written only once eight have gathered. Bits left
         * in acc at the end are never written.
         */
        Bits put(final int value, final int bits) {
            for (int i = 0; i < bits; i++) {
                acc |= (value >> i & 1) << n;
                if (++n == 8) {
                    out.write(acc);
                    acc = n = 0;
                }
            }
            return this;
        }

        Bits code(final int code, final int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                put(code >> i & 1, 1);
            }
            return this;
        }
    }

    @Test
    public void repeatRunsFromLiteralIntoDistanceLengths() throws Exception {
        // one dynamic block: 258 literal/length codes, 4 distance codes; 'a', 'b', end and
        // length 3 take 2 bits, and the 4 distance codes too
        final Bits b = new Bits().put(1, 1).put(2, 2).put(1, 5).put(3, 5).put(12, 4);
        // code length code lengths in their order 16 17 18 0 8 7 9 6 10 5 11 4 12 3 13 2: 16, 17, 18
        // and 2 take 2 bits (2=00 16=01 17=10 18=11)
        for (final int len : new int[] { 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2 }) {
            b.put(len, 3);
        }
        // 97 zeros, 2, 2, 157 zeros, 2 for the end code, then "repeat 5 times" runs over length 3
        // into all four distance lengths
        b.code(3, 2).put(86, 7).code(0, 2).code(0, 2).code(3, 2).put(127, 7).code(3, 2).put(8, 7).code(0, 2);
        // Code 16 with extra bits 2 repeats the last length 3 + 2 = 5 times.
        b.code(1, 2).put(2, 2);
        // "aaaa": 'a', length 3 at distance 1, end
        b.code(0, 2).code(3, 2).code(0, 2).code(2, 2).put(0, 7);
        final ByteArrayOutputStream gz = new ByteArrayOutputStream();
        // The 10-byte gzip header: magic bytes, method 8 (deflate), no flags, zero time, OS 0xff.
        gz.write(new byte[] { 0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 0xff });
        gz.write(b.out.toByteArray());
        final java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update("aaaa".getBytes("UTF-8"));
        final long c = crc.getValue();
        // The trailer is the CRC-32 in little-endian order, then the length 4 modulo 2^32.
        gz.write(new byte[] { (byte) c, (byte) (c >> 8), (byte) (c >> 16), (byte) (c >> 24), 4, 0, 0, 0 });
        assertArrayEquals("aaaa".getBytes("UTF-8"), GzipInflater.gunzip(gz.toByteArray()));
        // java.util.zip must read the hand-built stream as well, which shows it is valid.
        assertArrayEquals("aaaa".getBytes("UTF-8"), new java.util.zip.GZIPInputStream(
                new java.io.ByteArrayInputStream(gz.toByteArray())).readAllBytes());
    }
}
