package unnamed;

public abstract class NetSession {

    public int key;
    public int port;
    public String host;
    public boolean connected = false;
    public int sequence = 0;
    public String name;

    /**
     * Creates a named communication session.
     * 
     * @param name
     *            the session name.
     */
    public NetSession(String name) {
	this.name = name;
    }

    /**
     * Returns the XOR key of this session.
     * 
     * @return the XOR key.
     */
    public int getKey() {
	return key;
    }

    /** Takes the pending outgoing packets. */
    public abstract PacketBuffer takeOutgoing();

    /**
     * Returns the name assigned to this session.
     * 
     * @return the session name.
     */
    public String getName() {
	return name;
    }

    /**
     * Sets the session XOR key and resets the sequence value.
     * 
     * @param key
     *            the XOR key.
     */
    public void setKey(int key) {
	this.key = key;
	sequence = 0;
    }

    /**
     * Handles an exception raised by the connection.
     * 
     * @param err
     *            the err.
     */
    public abstract void onError(Exception err);

    /** Assigns the name of this session. */
    public void setName(String name) {
	this.name = name;
    }

    /**
     * Encodes a block of outgoing packets in place.
     * 
     * @param data
     *            the data buffer.
     * @param len
     *            the block length.
     * @return true, if the packets could be handled.
     */
    public abstract boolean encryptPacket(PacketBuffer data, int len);
}
