/*
 * Stores byte arrays in a named RecordStore and uses each record's first byte as its tag.
 * replaceRecord and writeTaggedRecord scan for the first record with a matching first byte,
 * overwrite it, and append a new record when none matches. findRecordByTag returns the first match
 * with its tag byte removed. saveRecordFrom and loadRecordInto move that data to and from a
 * PacketBuffer, so saved data must carry its tag in byte 0 while loaded data comes back without
 * it.
 */
package unnamed;

/**
 * Record store helper. RMS load/save: open record store, enumerate records.<br>フレーム保存・読み込み
 */
public final class RecordStoreUtil {
    public static void saveRecordFrom(String storeName, PacketBuffer frame) {
        replaceRecord(storeName, frame.getData());
    }

    /**
     * Returns false when no record matches or the read fails. A longer record replaces frame.data;
     * otherwise it is copied to the start, and bytes past its length stay as they were.
     */
    public static boolean loadRecordInto(String storeName, int type, PacketBuffer frame) {
        byte[] data = findRecordByTag(storeName, type);
        if (data == null) {
            return false;
        }
        if (data.length > frame.data.length) {
            frame.data = data;
        } else {
            System.arraycopy(data, 0, frame.data, 0, data.length);
        }
        return true;
    }

    /**
     * Stores the record, replacing an existing one whose first byte matches.
     */
    public static boolean replaceRecord(String storeName, byte[] data) {
        // Any exception closes the store and returns false; the tag to match is data[0].
        RecordStore store = null;
        try {
            store = RecordStore.open(storeName, true);
            DataSource it = store.enumerate();
            int recordId;
            while (true) {
                if (!it.hasMore()) {
                    // -1 marks that no record matched, so the data is appended rather than
                    // overwritten.
                    recordId = -1;
                    break;
                }
                // The id of the current record is taken from nextRecordId, and the loop relies on it to
                // advance to the next record.
                recordId = it.nextRecordId();
                byte[] rec = store.getRecord(recordId);
                // Empty records are skipped, since they have no tag byte.
                if (rec.length > 0 && rec[0] == data[0]) {
                    break;
                }
            }
            it.reset();

            if (recordId == -1) {
                store.addRecord(data, data.length);
            } else {
                store.setRecord(recordId, data, data.length);
            }
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.close();
                } catch (Exception ex) {
                }
            }
            return false;
        }
        // A failed close is ignored and does not change the true result.
        try {
            store.close();
        } catch (Exception ex2) {
        }
        return true;
    }

    /**
     * Returns the payload of the first record whose first byte equals the tag, or null.
     */
    public static byte[] findRecordByTag(String storeName, int type) {
        RecordStore store = null;
        byte[] payload = null;
        try {
            store = RecordStore.open(storeName, false);
            DataSource it = store.enumerate();
            byte[] raw = null;
            while (it.hasMore()) {
                byte[] rec = it.nextRecord();
                // rec[0] is a signed byte, so only a type from -128 to 127 can match; a type of
                // 200, for example, is never found.
                if (rec.length > 0 && rec[0] == type) {
                    raw = rec;
                    break;
                }
            }
            it.reset();

            if (raw != null) {
                // Drops the tag byte: a 5-byte record gives 4 bytes, and a 1-byte record gives an
                // empty array, not null.
                payload = new byte[raw.length - 1];
                System.arraycopy(raw, 1, payload, 0, payload.length);
            }
        } catch (Exception e) {
            try {
                if (store != null) {
                    store.close();
                }
            } catch (Exception ex) {
            }
            // A failure returns null, the same as when no record matches.
            return null;
        }
        try {
            store.close();
        } catch (Exception ex2) {
        }
        return payload;
    }

    /**
     * Writes the payload as a record tagged 2, replacing any existing one.
     */
    public static boolean writeTaggedRecord(String storeName, byte[] payload) {
        RecordStore store = null;
        try {
            store = RecordStore.open(storeName, true);
            DataSource it = store.enumerate();
            int recordId;
            while (true) {
                if (!it.hasMore()) {
                    recordId = -1;
                    break;
                }
                recordId = it.nextRecordId();
                byte[] rec = store.getRecord(recordId);
                // Tag 2 is fixed here, so findRecordByTag(storeName, 2) reads this payload back.
                if (rec.length > 0 && rec[0] == 2) {
                    break;
                }
            }
            it.reset();
            // Prepends the tag: a 3-byte payload is stored as 4 bytes, [2, p0, p1, p2].
            byte[] tagged = new byte[payload.length + 1];
            System.arraycopy(payload, 0, tagged, 1, payload.length);
            tagged[0] = 2;
            if (recordId == -1) {
                store.addRecord(tagged, tagged.length);
            } else {
                store.setRecord(recordId, tagged, tagged.length);
            }
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.close();
                } catch (Exception ex) {
                }
            }
            return false;
        }
        try {
            store.close();
        } catch (Exception ex2) {
        }
        return true;
    }
}
