/*
 * Decodes one battle instruction from a packet. It reads an actor id as a long and resolves it
 * through Combat.findActor, reads a type byte, then reads a type-specific payload into first,
 * second, extra, text or value. Types 0 and 1 share one layout, type 5 stops after first when that
 * is negative, and any other type reads nothing more.
 */
package unnamed;

public final class Instruction {
    public Actor source;
    public int type;
    public int first;
    public int second;
    public int extra;
    public String text;
    public long value;

    public Instruction(PacketBuffer c) {
        source = Combat.findActor(c.readLong());
        switch (type = c.readNextByte()) {
            case 0:
            case 1:
                first = c.readNextByte();
                second = c.readInt();
                extra = c.readNextByte();
                return;
            case 2:
                first = c.readNextByte();
                return;
            case 3:
                first = c.readNextByte();
                second = c.readNextByte();
                extra = c.readShort();
                return;
            case 4:
                text = c.readString();
                return;
            case 5:
                first = c.readNextByte();
                if (first <= -1) {
                    return;
                }
                second = c.readNextByte();
                extra = c.readShort();
                return;
            case 6:
                value = c.readLong();
                return;
        }
    }
}
