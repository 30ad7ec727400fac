package unnamed;

/**
 * Records are told apart by their first byte.
 */
public class RecordStoreUtil {
    public static void save(String path, PacketBuffer buffer) {
        write(path, buffer.getBuffer());
    }

    /**
     * existingId is the key byte to look up. A record longer than the buffer replaces it. A
     * shorter one is copied to the front, and the bytes after it stay as they were.
     */
    public static boolean loadInto(String path, int existingId, PacketBuffer out) {
        byte[] bytes2 = read(path, existingId);
        if (bytes2 == null) {
            return false;
        } else if (bytes2.length > out.buffer.length) {
            out.buffer = bytes2;
        } else {
            System.arraycopy(bytes2, 0, out.buffer, 0, bytes2.length);
        }
        return true;
    }

    // Records are keyed by their first byte; a record with the same key is replaced.
    public static boolean write(String path, byte[] bytes2) {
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
                // bytes2 must be non-empty, since its first byte is the key. Returns false on any
                // exception, but a failed close still counts as success.
                if (bytes.length > 0 && bytes[0] == bytes2[0]) {
                    existingId = id;
                    break;
                }
            }
            re.destroy();
            if (existingId == -1) {
                rs.add(bytes2, 0, bytes2.length);
            } else {
                rs.set(existingId, bytes2, 0, bytes2.length);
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
     * Prepends keyByte to bytes2 before storing, and read strips it again. A record with the same
     * key is replaced.
     */
    public static boolean writeWithType(String path, byte[] bytes2, byte keyByte) {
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
            byte[] bytes3 = new byte[(bytes2.length + 1)];
            System.arraycopy(bytes2, 0, bytes3, 1, bytes2.length);
            bytes3[0] = keyByte;
            if (existingId == -1) {
                rs.add(bytes3, 0, bytes3.length);
            } else {
                rs.set(existingId, bytes3, 0, bytes3.length);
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
        byte[] bytes2 = null;
        try {
            rs = RecordDb.open(path, false);
            RecordCursor re = rs.enumerate(null, null, false);
            while (true) {
                if (!re.hasNext()) {
                    break;
                }
                byte[] bytes = re.next();
                if (bytes.length > 0 && bytes[0] == type) {
                    bytes2 = bytes;
                    break;
                }
            }
            re.destroy();
            if (bytes2 != null) {
                // strip the key byte
                byte[] bytes3 = new byte[(bytes2.length - 1)];
                System.arraycopy(bytes2, 1, bytes3, 0, bytes2.length - 1);
                bytes2 = bytes3;
            }
            if (rs == null) {
                return bytes2;
            }
            try {
                rs.close();
                return bytes2;
            } catch (Exception e) {
                return bytes2;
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
