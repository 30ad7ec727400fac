package unnamed;

public abstract class NetSession {

    public int status;
    public int bytesSent;
    public String host;
    public boolean closing = false;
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
     * Returns the status code of this session.
     * 
     * @return the status code.
     */
    public int getStatus() {
	return status;
    }

    /** Reads the pending received packets. */
    public abstract PacketBuffer readPacket();

    /**
     * Returns the name assigned to this session.
     * 
     * @return the session name.
     */
    public String getName() {
	return name;
    }

    /**
     * Sets the session status code and resets the sequence value.
     * 
     * @param status
     *            the status code.
     */
    public void setStatus(int status) {
	this.status = status;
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
     * Decodes a block of received packets in place.
     * 
     * @param data
     *            the data buffer.
     * @param len
     *            the block length.
     * @return true, if the packets could be handled.
     */
    public abstract boolean handlePacket(PacketBuffer data, int len);
}
