package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import stubs.Maps;

/** GzipInflater reads what java.util.zip writes: stored, fixed and dynamic Huffman blocks. */
public class GzipTest {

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
}
