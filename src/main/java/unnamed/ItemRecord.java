package unnamed;

public final class ItemRecord {

    public String name;

    public byte type;

    public short id;

    public int x;

    public int y;

    public void readFrom(PacketBuffer buf, int offset) {
        id = (short) buf.readNextByte();
        name = buf.readString();
        // x is shifted by the caller's offset; y always by 32.
        x = buf.readShort() + offset;
        y = buf.readShort() + 32;
    }

}
