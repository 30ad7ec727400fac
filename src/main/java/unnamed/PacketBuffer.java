/*
 * Holds a byte array with a read/write position and a limit, and encodes shorts, ints and longs
 * big-endian, most significant byte first. Each relative read or write checks that all its bytes
 * fit below the limit, throws ArrayIndexOutOfBoundsException otherwise, and advances position past
 * them. A typical cycle fills the buffer by writes or readFrom, then calls flip so limit marks the
 * end of the data and position returns to 0, then drains it with reads, writeTo or transferFrom;
 * reset restores the full capacity for reuse. Strings travel as an int byte count followed by
 * UTF-8 bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class PacketBuffer {
    /**
     * One StringBuffer shared by every instance, created in the static initializer.
     */
    public static final StringBuffer scratchBuffer;
    public byte[] buffer;
    /**
     * Index of the next byte to read or write.
     */
    public int position;
    /**
     * Index one past the last usable byte; starts at capacity.
     */
    public int limit;
    public int mark;

    public PacketBuffer(int capacity) {
        this.buffer = new byte[capacity];
        this.position = 0;
        this.limit = this.buffer.length;
        this.mark = -1;
    }

    public static final byte byteAt(byte[] data, int index) {
        return data[index];
    }

    public static final short readShortAt(byte[] data, int index) {
        // Masking each byte with 255 stops sign extension; bytes 0x12, 0x34 give 0x1234.
        return (short)(data[index + 1] & 255 | (data[index] & 255) << 8);
    }

    public static final long readLongAt(byte[] data, int index) {
        // Masks with 255L widen to long before shifting, so shifts of 32 and more act on 64 bits;
        // data[index] becomes the top byte.
        return data[index + 7] & 255L | ((data[index + 6] & 255L) << 8 | ((data[index + 5] & 255L) << 16 | ((data[index + 4] & 255L) << 24 | ((data[index + 3] & 255L) << 32 | ((data[index + 2] & 255L) << 40 | ((data[index + 1] & 255L) << 48 | (data[index] & 255L) << 56))))));
    }

    public static final void writeByteAt(byte[] data, int index, int value) {
        data[index] = (byte)value;
    }

    /**
     * Returns the byte signed, -128 to 127; readUnsignedByte gives 0 to 255.
     */
    public final byte readNextByte() {
        if(this.position >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return this.buffer[this.position++];
        }
    }

    public final int getLimit() {
        return this.limit;
    }

    public final int readFrom(InputStream stream, int end) throws IOException {
        // end is an absolute index, so at most end - position bytes are requested; position moves
        // by the count the stream reports.
        int count = stream.read(this.buffer, this.position, end - this.position);
        this.position += count;
        return count;
    }

    public final long readLong() {
        // The eighth byte sits at position + 7, which must be below limit; with position 8 and
        // limit 16 the read fits exactly.
        if(this.position + 7 >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            long value = readLongAt(this.buffer, this.position);
            this.position += 8;
            return value;
        }
    }

    /**
     * Unlike clear, this restores limit to full capacity and leaves mark alone.
     */
    public final PacketBuffer reset() {
        this.position = 0;
        this.limit = this.buffer.length;
        return this;
    }

    public final PacketBuffer setLimit(int newLimit) {
        this.limit = newLimit;
        return this;
    }

    public final PacketBuffer writeLong(long value) {
        if(this.position + 7 >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            this.buffer[this.position++] = (byte)(value >>> 56);
            this.buffer[this.position++] = (byte)(value >>> 48);
            this.buffer[this.position++] = (byte)(value >>> 40);
            this.buffer[this.position++] = (byte)(value >>> 32);
            this.buffer[this.position++] = (byte)(value >>> 24);
            this.buffer[this.position++] = (byte)(value >>> 16);
            this.buffer[this.position++] = (byte)(value >>> 8);
            this.buffer[this.position++] = (byte)(value >>> 0);
            return this;
        }
    }

    /**
     * Length counts UTF-8 bytes, not characters; null is sent as length 0. If space runs out
     * partway, bytes already written stay and position remains advanced.
     */
    public final PacketBuffer writeString(String text) {
        if(text == null) {
            text = "";
        }

        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        this.writeInt(bytes.length);

        for(int i = 0; i < bytes.length; ++i) {
            this.writeByte(bytes[i]);
        }

        return this;
    }

    public final String readString() {
        return new String(this.readBytes(this.readInt()), StandardCharsets.UTF_8);
    }

    public final short readShort() {
        if(this.position + 1 >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            // Java evaluates operands left to right, so the first post-increment reads the high
            // byte.
            return (short)((this.buffer[this.position++] & 255) << 8 | this.buffer[this.position++] & 255);
        }
    }

    public final short readShortFrom(int index) {
        if(index + 1 >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return (short)((this.buffer[index] & 255) << 8 | this.buffer[index + 1] & 255);
        }
    }

    /**
     * No bounds check: position may pass limit, leaving remaining negative.
     */
    public final void skip(int count) {
        this.position += count;
    }

    public final void transferFrom(PacketBuffer source) {
        // Fails before copying anything when source holds more bytes than fit here.
        if(source.remaining() > this.remaining()) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            System.arraycopy(source.buffer, source.position, this.buffer, this.position, source.remaining());
            // Must run before source.position moves, since source.remaining() depends on it;
            // afterwards source reads as empty.
            this.position += source.remaining();
            source.position = source.limit;
        }
    }

    public final void writeTo(OutputStream stream) throws IOException {
        // Sends everything between position and limit, then leaves nothing remaining.
        stream.write(this.buffer, this.position, this.remaining());
        this.position = this.limit;
    }

    public final byte[] getBuffer() {
        return this.buffer;
    }

    public final byte[] readBytes(int length) {
        // The last byte read is at position + length - 1; e.g. position 10, limit 14, length 4
        // reaches index 13 and fits.
        if(this.position + length - 1 >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            byte[] bytes = new byte[length];
            System.arraycopy(this.buffer, this.position, bytes, 0, length);
            this.position += length;
            return bytes;
        }
    }

    public final int getPosition() {
        return this.position;
    }

    public final PacketBuffer flip() {
        // After writing, limit becomes the count of bytes written and clear returns position to 0
        // so they can be read back.
        this.limit = this.position;
        return this.clear();
    }

    public final PacketBuffer setPosition(int newPosition) {
        this.position = newPosition;
        return this;
    }

    public final int readInt() {
        if(this.position + 3 >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return (this.buffer[this.position++] & 255) << 24 | (this.buffer[this.position++] & 255) << 16 | (this.buffer[this.position++] & 255) << 8 | this.buffer[this.position++] & 255;
        }
    }

    public final PacketBuffer clear() {
        this.position = 0;
        this.mark = -1;
        return this;
    }

    public final PacketBuffer writeByte(int value) {
        if(this.position >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            this.buffer[this.position++] = (byte)value;
            return this;
        }
    }

    public final int readUnsignedByte() {
        if(this.position >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return this.buffer[this.position++] & 255;
        }
    }

    public final PacketBuffer writeInt(int value) {
        if(this.position + 3 >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            this.buffer[this.position++] = (byte)(value >>> 24);
            this.buffer[this.position++] = (byte)(value >>> 16);
            this.buffer[this.position++] = (byte)(value >>> 8);
            this.buffer[this.position++] = (byte)(value >>> 0);
            return this;
        }
    }

    public final int remaining() {
        return this.limit - this.position;
    }

    public final PacketBuffer writeShort(int value) {
        if(this.position + 1 >= this.limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            this.buffer[this.position++] = (byte)(value >>> 8);
            this.buffer[this.position++] = (byte)(value >>> 0);
            return this;
        }
    }

    static {
        scratchBuffer = new StringBuffer();
    }
}
