package unnamed;

/**
 * Records are told apart by their first byte.
 */
public class RecordStoreUtil {
    public static void save(String path, PacketBuffer buffer) {
        write(path, buffer.getBuffer());
    }

    /**
     * key is the first byte to look up. A record longer than the buffer replaces it. A
     * shorter one is copied to the front, and the bytes after it stay as they were.
     */
    public static boolean loadInto(String path, int key, PacketBuffer out) {
        byte[] record = read(path, key);
        if (record == null) {
            return false;
        } else if (record.length > out.buffer.length) {
            out.buffer = record;
        } else {
            System.arraycopy(record, 0, out.buffer, 0, record.length);
        }
        return true;
    }

    // Records are keyed by their first byte; a record with the same key is replaced.
    public static boolean write(String path, byte[] data) {
        RecordDb rs = null;
        try {
            rs = RecordDb.open(path, true);
            RecordCursor re = rs.enumerate(null, null, false);
            int existingId = -1;
            while (true) {
                if (!re.hasNext()) {
                    break;
                }
                int id = re.nextId();
                byte[] bytes = rs.get(id);
                // data must be non-empty, since its first byte is the key. Returns false on any
                // exception, but a failed close still counts as success.
                if (bytes.length > 0 && bytes[0] == data[0]) {
                    existingId = id;
                    break;
                }
            }
            re.destroy();
            if (existingId == -1) {
                rs.add(data, 0, data.length);
            } else {
                rs.set(existingId, data, 0, data.length);
            }
            if (rs == null) {
                return true;
            }
            try {
                rs.close();
                return true;
            } catch (Exception e) {
                return true;
            }
        } catch (Exception e2) {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e3) {
                }
            }
            return false;
        }
    }

    /**
     * Prepends keyByte to data before storing, and read strips it again. A record with the same
     * key is replaced.
     */
    public static boolean writeWithType(String path, byte[] data, byte keyByte) {
        RecordDb rs = null;
        try {
            rs = RecordDb.open(path, true);
            RecordCursor re = rs.enumerate(null, null, false);
            int existingId = -1;
            while (true) {
                if (!re.hasNext()) {
                    break;
                }
                int id = re.nextId();
                byte[] bytes = rs.get(id);
                if (bytes.length > 0 && bytes[0] == keyByte) {
                    existingId = id;
                    break;
                }
            }
            re.destroy();
            byte[] record = new byte[data.length + 1];
            System.arraycopy(data, 0, record, 1, data.length);
            record[0] = keyByte;
            if (existingId == -1) {
                rs.add(record, 0, record.length);
            } else {
                rs.set(existingId, record, 0, record.length);
            }
            if (rs == null) {
                return true;
            }
            try {
                rs.close();
                return true;
            } catch (Exception e) {
                return true;
            }
        } catch (Exception e2) {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e3) {
                }
            }
            return false;
        }
    }

    /**
     * Returns the payload without its key byte, or null if no record matches or an exception
     * occurs. Bytes compare as signed, so type must be within -128..127.
     */
    public static byte[] read(String path, int type) {
        RecordDb rs = null;
        byte[] record = null;
        try {
            rs = RecordDb.open(path, false);
            RecordCursor re = rs.enumerate(null, null, false);
            while (true) {
                if (!re.hasNext()) {
                    break;
                }
                byte[] bytes = re.next();
                if (bytes.length > 0 && bytes[0] == type) {
                    record = bytes;
                    break;
                }
            }
            re.destroy();
            if (record != null) {
                // strip the key byte
                byte[] payload = new byte[record.length - 1];
                System.arraycopy(record, 1, payload, 0, record.length - 1);
                record = payload;
            }
            if (rs == null) {
                return record;
            }
            try {
                rs.close();
                return record;
            } catch (Exception e) {
                return record;
            }
        } catch (Exception e2) {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e3) {
                }
            }
            return null;
        }
    }
}
