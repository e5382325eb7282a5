package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xc.yi.XiyouActivity;

/**
 * The record store in the app's files dir: records keyed by their first byte are replaced, not
 * added again; other tags add; tags above 127 never match; a store that was never written is
 * missing rather than empty.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Test
    public void replaceByTag() throws Exception {
        // Creating the activity gives the store its files directory.
        Robolectric.buildActivity(XiyouActivity.class).create();
        assertNull(RecordStoreUtil.findRecordByTag("t", 1));
        try {
            // Opened with false, a store that was never written is not created, so open throws.
            RecordStore.open("t", false);
            fail();
        } catch (final ResourceException expected) {
        }

        assertTrue(RecordStoreUtil.replaceRecord("t", new byte[] { 1, 'a' }));
        RecordStoreUtil.replaceRecord("t", new byte[] { 2, 'b' });
        // Tag 1 again replaces the first record. Reads return the data without its tag byte.
        RecordStoreUtil.replaceRecord("t", new byte[] { 1, 'c', 'd' });
        assertArrayEquals(new byte[] { 'c', 'd' }, RecordStoreUtil.findRecordByTag("t", 1));
        assertArrayEquals(new byte[] { 'b' }, RecordStoreUtil.findRecordByTag("t", 2));
        // After this write, tag 2 reads back as the single byte 9, while the store still holds two
        // records.
        RecordStoreUtil.writeTaggedRecord("t", new byte[] { 9 });
        assertArrayEquals(new byte[] { 9 }, RecordStoreUtil.findRecordByTag("t", 2));

        // read back from the file: two records, ids 1 and 2
        final DataSource records = RecordStore.open("t", false).enumerate();
        // Record ids start at 1.
        assertEquals(1, records.nextRecordId());
        assertEquals(2, records.nextRecordId());
        assertFalse(records.hasMore());

        RecordStoreUtil.replaceRecord("t", new byte[] { (byte) 200, 7 });
        // The tag is stored as the signed byte -56. The int 200 never equals it, so only the cast
        // value finds the record.
        assertNull(RecordStoreUtil.findRecordByTag("t", 200));
        assertArrayEquals(new byte[] { 7 }, RecordStoreUtil.findRecordByTag("t", (byte) 200));

        final PacketBuffer frame = new PacketBuffer(4);
        assertTrue(RecordStoreUtil.loadRecordInto("t", 1, frame));
        // The data is copied without its tag, and the bytes of the buffer past it stay zero.
        assertArrayEquals(new byte[] { 'c', 'd', 0, 0 }, frame.data);
    }
}
