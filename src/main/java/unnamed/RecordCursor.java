package unnamed;

import java.util.List;

/**
 * A J2ME RecordEnumeration over a RecordDb: walks the record ids taken when it was made.
 */
public class RecordCursor {
    private final RecordDb db;
    private final List<Integer> ids;
    private int index;

    RecordCursor(RecordDb db, List<Integer> ids) {
        this.db = db;
        this.ids = ids;
    }

    public boolean hasNext() {
        return this.index < this.ids.size();
    }

    public int nextId() throws ReadException {
        if (!hasNext()) {
            throw new ReadException("no more records");
        }
        return this.ids.get(this.index++);
    }

    public byte[] next() throws ReadException {
        return this.db.get(nextId());
    }

    public void destroy() {
    }
}
