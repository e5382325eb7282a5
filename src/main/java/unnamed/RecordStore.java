package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import xc.yi.XiyouActivity;

/**
 * File-backed record store with J2ME RMS semantics: one file rms_<name> holding
 * s32 nextId, s32 count, count x {s32 id, s32 len, len bytes}; rewritten on every change.
 */
public final class RecordStore {
	private final File file;
	/**
	 * Ids start at 1 and come only from this counter, which is saved with the file so ids stay
	 * unique across runs.
	 */
	private int nextId = 1;
	/** Record ids, ascending (ids only grow). */
	private final Vector ids = new Vector();
	/** Record bytes, same order as ids. */
	private final Vector records = new Vector();

	private RecordStore(File file) {
		this.file = file;
	}

	/**
	 * Opens the store; a missing store is created when create is set, else ResourceException.
	 */
	public static RecordStore open(String name, boolean create) throws GameException {
		File file = new File(XiyouActivity.getInstance().getFilesDir(), "rms_" + name);
		RecordStore store = new RecordStore(file);
		if (!file.exists()) {
			if (!create) {
				// Nothing is written when the store is missing and create is false.
				throw new ResourceException(name);
			}
			// A new store is written at once, so a later open with create false finds it.
			store.save();
			return store;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			store.nextId = in.readInt();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				// A file cut short makes readFully throw EOFException, which is reported as
				// GameException.
				in.readFully(data);
				store.ids.addElement(new Integer(id));
				store.records.addElement(data);
			}
		} catch (IOException e) {
			// Only the IOException's text is kept, not the exception itself.
			throw new GameException(e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return store;
	}

	private void save() throws GameException {
		DataOutputStream out = null;
		try {
			// The whole file is truncated and rewritten on every call, so each change costs time
			// in proportion to the store's size.
			out = new DataOutputStream(new FileOutputStream(file));
			out.writeInt(nextId);
			out.writeInt(ids.size());
			for (int i = 0; i < ids.size(); i++) {
				byte[] data = (byte[]) records.elementAt(i);
				out.writeInt(((Integer) ids.elementAt(i)).intValue());
				out.writeInt(data.length);
				out.write(data);
			}
		} catch (IOException e) {
			throw new GameException(e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private int indexOf(int id) throws GameException {
		// Linear search with Integer equality, so any Integer of the same value matches.
		int i = ids.indexOf(new Integer(id));
		if (i < 0) {
			throw new GameException("invalid record id " + id);
		}
		return i;
	}

	/**
	 * Returns a copy of the record.
	 */
	public byte[] getRecord(int id) throws GameException {
		byte[] data = (byte[]) records.elementAt(indexOf(id));
		// Callers get a copy, so changing it never alters the stored record.
		byte[] copy = new byte[data.length];
		System.arraycopy(data, 0, copy, 0, data.length);
		return copy;
	}

	/**
	 * Stores d[0..n) as a new record and returns its id.
	 */
	public int addRecord(byte[] d, int n) throws GameException {
		// The bytes are copied, so the caller may reuse its buffer; n past the end of d makes
		// arraycopy throw.
		byte[] data = new byte[n];
		System.arraycopy(d, 0, data, 0, n);
		// The id is taken before save; if save fails, the record stays in memory under that id.
		int id = nextId++;
		ids.addElement(new Integer(id));
		records.addElement(data);
		save();
		return id;
	}

	/**
	 * Replaces the record with d[0..n).
	 */
	public void setRecord(int id, byte[] d, int n) throws GameException {
		int i = indexOf(id);
		byte[] data = new byte[n];
		System.arraycopy(d, 0, data, 0, n);
		records.setElementAt(data, i);
		save();
	}

	/**
	 * The file is written on every change, so closing only flushes it once more.
	 */
	public void close() throws GameException {
		save();
	}

	/**
	 * Walks a snapshot of the records in ascending id order. nextRecordId returns the next record id
	 * and advances; nextRecord returns a copy of the next record and advances.
	 */
	public DataSource enumerate() {
		final int[] snapIds = new int[ids.size()];
		final byte[][] snapData = new byte[snapIds.length][];
		for (int i = 0; i < snapIds.length; i++) {
			snapIds[i] = ((Integer) ids.elementAt(i)).intValue();
			// Only array references are copied. setRecord swaps in new arrays rather than writing
			// into them, so the snapshot keeps the old bytes.
			snapData[i] = (byte[]) records.elementAt(i);
		}
		return new DataSource() {
			private int pos;

			public int nextRecordId() {
				// Past the end this throws ArrayIndexOutOfBoundsException, while nextRecord throws
				// GameException.
				return snapIds[pos++];
			}

			public void reset() {
				pos = 0;
			}

			public boolean hasMore() {
				return pos < snapIds.length;
			}

			public byte[] nextRecord() throws GameException {
				if (pos >= snapData.length) {
					throw new GameException("no more records");
				}
				byte[] data = snapData[pos++];
				byte[] copy = new byte[data.length];
				System.arraycopy(data, 0, copy, 0, data.length);
				return copy;
			}
		};
	}
}
