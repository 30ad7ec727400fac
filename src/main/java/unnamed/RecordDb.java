/*
 * Keeps a whole record store in memory as two parallel lists, ids and records, filled from the
 * file by open and written back in full by store after every add or set. add takes the id one past
 * the last in the list, get and set find an id through indexOf and throw ReadException when it is
 * absent, and enumerate gives a RecordCursor its own copy of the ids taken at that moment. Bytes
 * passed in are copied into a fresh array and get returns a clone, so callers never hold the
 * stored arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import xc.yi.XiyouActivity;

/**
 * A J2ME RecordStore kept as one file under the app's files dir: records in id order, each
 * [s32 id][s32 length][bytes]. Ids start at 1 and stay the same across opens. Every change is
 * written to the file at once.
 */
public class RecordDb {
    private final File file;
    /**
     * Index i of ids belongs to index i of records; add only appends a larger id and store writes
     * the lists in order, so ids stay ascending.
     */
    private final ArrayList<Integer> ids = new ArrayList<Integer>();
    private final ArrayList<byte[]> records = new ArrayList<byte[]>();

    private RecordDb(File file) {
        this.file = file;
    }

    /** Opens the store name; without create a missing store throws, as in J2ME. */
    public static RecordDb open(String name, boolean create) throws ReadException {
        try {
            File file = new File(XiyouActivity.getInstance().getFilesDir(), "rms_" + name);
            RecordDb db = new RecordDb(file);
            if (file.exists()) {
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    // Records are read until no bytes remain; a file cut off inside a record makes
                    // readInt or readFully throw EOFException, which the outer catch turns into a
                    // ReadException.
                    while (in.available() > 0) {
                        db.ids.add(in.readInt());
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        db.records.add(data);
                    }
                } finally {
                    in.close();
                }
            } else if (create) {
                // A newly created store is written at once as an empty file, so a later open
                // without create finds it.
                db.store();
            } else {
                throw new ReadException("record store not found: " + name);
            }
            return db;
        } catch (IOException e) {
            throw new ReadException("record store " + name, e);
        }
    }

    /** The filter and comparator are not used (callers pass null); the ids are taken now. */
    public RecordCursor enumerate(Object filter, Object comparator, boolean keepUpdated) {
        return new RecordCursor(this, new ArrayList<Integer>(this.ids));
    }

    public byte[] get(int id) throws ReadException {
        return this.records.get(indexOf(id)).clone();
    }

    public int add(byte[] data, int offset, int length) throws ReadException {
        // The new id is one past the last id, whatever gaps come before it: ids [1, 2, 5] give 6,
        // and an empty store starts at 1.
        int id = this.ids.isEmpty() ? 1 : this.ids.get(this.ids.size() - 1) + 1;
        this.ids.add(id);
        this.records.add(copy(data, offset, length));
        store();
        return id;
    }

    public void set(int id, byte[] data, int offset, int length) throws ReadException {
        // The record keeps its id and position; only its bytes are replaced.
        this.records.set(indexOf(id), copy(data, offset, length));
        store();
    }

    public void close() {
    }

    private int indexOf(int id) throws ReadException {
        int index = this.ids.indexOf(id);
        if (index < 0) {
            throw new ReadException("invalid record id " + id);
        }
        return index;
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] bytes = new byte[length];
        // An offset or length outside data makes arraycopy throw IndexOutOfBoundsException before
        // any list changes.
        System.arraycopy(data, offset, bytes, 0, length);
        return bytes;
    }

    private void store() throws ReadException {
        try {
            // FileOutputStream truncates the file, so every change rewrites all records and costs
            // time in proportion to the store's size.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(this.file));
            try {
                for (int i = 0; i < this.ids.size(); i++) {
                    out.writeInt(this.ids.get(i));
                    out.writeInt(this.records.get(i).length);
                    out.write(this.records.get(i));
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new ReadException("record store " + this.file.getName(), e);
        }
    }
}
