package unnamed;

public final class ItemRecord {

    public String name;

    public byte type;

    public short count;

    public int startIndex;

    public int endIndex;

    public void readFrom(PacketBuffer p_pbuf, int offset) {
        count = (short) p_pbuf.readNextByte();
        name = p_pbuf.readString();
        // Start is shifted by the caller's offset; end always by 32.
        startIndex = p_pbuf.readShort() + offset;
        endIndex = p_pbuf.readShort() + 32;
    }

}
